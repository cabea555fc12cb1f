package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {

    // Inner class for handling bottom sheet callbacks
    class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Swiping is enabled only after the sheet fully expands, and only when the behaviour
            // is the custom subclass that supports it.
            if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                if (testGenBooksBottomSheetBehavior instanceof CustomBottomSheetBehavior) {
                    ((CustomBottomSheetBehavior) testGenBooksBottomSheetBehavior).setSwipeable(true);
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}
    }

    @Override
    public void showShop() {
        LibraryActivity.this.finish();
    }

    List<String> notificationStrings;

    public void showBottomSheetFroBookOperation(String type, String waitingNum, String id, WonderBook selectedBook,
                                                boolean addQueue, List<WonderBook> selectedWonderBooks) {
        try {
            disableView.setVisibility(View.VISIBLE);
            // Types match without regard to case. Any other type leaves the sheet's texts from the
            // previous showing, while still rewiring the listeners and expanding the sheet.
            if (type.equalsIgnoreCase("AddQueue")) {
                textViewSheetTitle.setText("Your Book is added to the Waiting list.");
                textViewSheetMessage.setVisibility(View.GONE);
                buttonSheetpossitive.setText("Check Waiting List");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("AddQueueWithPos")) {
                textViewSheetTitle.setText("Hey! This book is already issued to another student.");
                textViewSheetMessage.setVisibility(View.VISIBLE);
                textViewSheetMessage.setText("Don't worry! You can still add this book to your waiting list and we will notify you soon.\nYour waiting number #" + waitingNum);
                buttonSheetpossitive.setText("Add book to Waiting list");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("AddBook")) {
                textViewSheetTitle.setText("Your Book has been added to Your Currently Reading");
                textViewSheetMessage.setVisibility(View.GONE);
                buttonSheetpossitive.setText("Start Reading");
                buttonSheetNagative.setVisibility(View.GONE);
            } else if (type.equalsIgnoreCase("Return")) {
                textViewSheetTitle.setText("Thanks! You’ve successfully returned the\nbook.");
                textViewSheetMessage.setVisibility(View.VISIBLE);
                textViewSheetMessage.setText("Feel free to check other books to keep your learning\ngame!");
                buttonSheetpossitive.setText("View Library");
                buttonSheetNagative.setVisibility(View.VISIBLE);
            }
            // Listeners are replaced on every call, so each click uses the arguments of the latest
            // showing.
            buttonSheetpossitive.setOnClickListener(view -> onBookOperationPositiveClick(id, selectedBook, addQueue,
                    selectedWonderBooks, view));
            buttonSheetNagative.setOnClickListener(view -> onBookOperationNegativeClick(view));
            imageViewClosePopup.setOnClickListener(view -> onBookOperationCloseClick(view));
            bottomSheetBehaviorBookOpt.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDeleteAlertDialog(WonderBook selectedBook) {
        try {
            // Kept in a field so RemoveBook.onPostExecute can compare it with the last-read book.
            this.selectedBook = selectedBook;
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("Delete book!");
            builder.setMessage(this.selectedBook.getTitle() + "\n\nAre you sure you want to remove this book from library?");
            // A null listener would normally let the dialog close itself on click. The real
            // handler is attached after show(), because getButton returns the buttons only once
            // the dialog is shown, and this also lets onDeleteBookConfirmed decide when to
            // dismiss.
            builder.setPositiveButton("DELETE", null); // Set to null. We override the onclick
            builder.setNegativeButton("CANCEL", null);
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
            Button deleteButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
            deleteButton.setOnClickListener(view -> onDeleteBookConfirmed(dialog, view));
            Button declineButton = dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
            declineButton.setOnClickListener(view -> dialog.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class RemoveBook extends AsyncTask<List<WonderBook>, Void, Void> {
        @Override
        protected void onPreExecute() {}

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<WonderBook>... libraryBookLists) {
            // Only the first list passed to execute is used. The deletion runs off the main
            // thread, and every UI change waits for onPostExecute.
            detectBooksData(libraryBookLists[0]);
            deleteBooksData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                customSnackBar.showMessage("Book has been deleted successfully.", -1);
                isDeleteBook = true;
                // The dialog is made cancelable again before it is dismissed, restoring the normal
                // back-button behaviour for its next use.
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
                // The last-read pointer is reset and reloaded only when the deleted book is the
                // one stored as last read, so a valid last-read entry survives other deletions.
                if (selectedBook != null && lastReadBook != null && lastReadBook.getBook() != null && lastReadBook.getBook().getID().equalsIgnoreCase(selectedBook.getID())) {
                    sharedPrefs.setUserLastReadBook("");
                    getLastReadBooks();
                }
                // After a delete, the content reload is told whether the network is up at that
                // moment.
                InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
                boolean isOk = connectionChecker.isNetworkConnected(getBaseContext());
                getBookContentNew(isOk);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class GetPublicIP extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String ipAddress = "";
            try {
                // The "\A" delimiter makes next() return the whole response body as one token. If
                // the request fails, the empty string is passed on as the address.
                ipAddress = new Scanner(new URL("https://api.ipify.org").openStream(), "UTF-8").useDelimiter("\\A").next();
                System.out.println("My current IP address is " + ipAddress);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ipAddress;
        }

        @Override
        protected void onPostExecute(String ipAddress) {
            super.onPostExecute(ipAddress);
            try {
                publicIpAddress = ipAddress;
                // The institute lookup runs even when the address is empty.
                getInstituteFroUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showHideLoader(Boolean mBoolean) {
        if (mBoolean) {
            libraryLoader.smoothToShow();
        } else {
            libraryLoader.smoothToHide();
        }
    }

    public void startContentReader(final int readId, String sharing, ChapterElementsModel chapterDetail) {
        Intent intent = new Intent(LibraryActivity.this, ReadChapterActivity.class);
        Date currentTime = new Date();
        // A sharing value that is null, empty or the text "null" counts as not shared and takes
        // the section-list branch below. startReading only ever passes "shareable" or "".
        if (sharing != null && !sharing.equalsIgnoreCase("null") && !sharing.isEmpty()) {
            if (sharing.equalsIgnoreCase("shareable")) {
                // Any non-empty file type other than the text "null" is sent to the reader as
                // "pdf", unlike the other branches, which require the type itself to be "pdf".
                if ((mLibraryBookList.get(readId).getFileType() != null && !mLibraryBookList.get(readId).getFileType().equalsIgnoreCase("null") && !mLibraryBookList.get(readId).getFileType().isEmpty())) {
                    intent.putExtra("fileType", "pdf");
                }
                try {
                    sharedPrefs.addSeenResource(mLibraryBookList.get(readId).getID());
                    refreshList();
                } catch (Exception e) {
                    Log.e("LibraryActivity", "Failed updating used resources", e);
                } finally {
                    // Runs whether or not the try succeeded, so the seen mark is retried if
                    // addSeenResource or refreshList threw. The seen list is matched as ",id," so
                    // one id is not found inside a longer one; the id is added only when that
                    // exact token is missing, which keeps duplicates out.
                    if (!sharedPrefs.getSeenResources().contains("," + mLibraryBookList.get(readId).getID() + ","))
                        sharedPrefs.addSeenResource(mLibraryBookList.get(readId).getID());
                }
                intent.putExtra(WonderPublishApp.keyId, mLibraryBookList.get(readId).getID());
                // readId indexes mLibraryBookList and mBookNotesList together here, so both lists
                // must be aligned and hold at least readId + 1 entries, or get throws
                // IndexOutOfBoundsException.
                intent.putExtra(WonderPublishApp.keyResLink, mBookNotesList.get(readId).getReference());
                intent.putExtra(WonderPublishApp.keyResName, mBookNotesList.get(readId).getRescName());
                intent.putExtra("book", mBook);
                intent.putExtra("selectedChapter", selectedChapter);
                intent.putExtra("selectedReadSection", readId);
                intent.putExtra("shopView", false);
                intent.putExtra("notesAvailable", mBookNotesList.size());
            } else {
                // The null-safe literal-first comparison lets a section with a null file type open
                // without the pdf extra.
                if ("pdf".equalsIgnoreCase(mBookSectionList.get(readId).getFileType())) {
                    intent.putExtra("fileType", "pdf");
                }

                try {
                    sharedPrefs.addSeenResource(mBookSectionList.get(readId).getID());
                    refreshList();
                } catch (Exception e) {
                    Log.e("LibraryActivity", "Failed updating used resources", e);
                } finally {
                    if (!sharedPrefs.getSeenResources().contains("," + mBookSectionList.get(readId).getID() + ","))
                        sharedPrefs.addSeenResource(mBookSectionList.get(readId).getID());
                }
                intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(readId).getID());
                intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(readId).getReference());
                intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(readId).getRescName());
                intent.putExtra("book", mBook);
                intent.putExtra("selectedChapter", selectedChapter);
                intent.putExtra("selectedReadSection", readId);
                intent.putExtra("shopView", false);
                intent.putExtra("notesAvailable", mBookSectionList.size());
            }
        } else {
            if (("pdf").equalsIgnoreCase(mBookSectionList.get(readId).getFileType())) {
                intent.putExtra("fileType", "pdf");
            }

            try {
                sharedPrefs.addSeenResource(mBookSectionList.get(readId).getID());
                refreshList();
            } catch (Exception e) {
                Log.e("LibraryActivity", "Failed updating used resources", e);
            } finally {
                if (!sharedPrefs.getSeenResources().contains("," + mBookSectionList.get(readId).getID() + ","))
                    sharedPrefs.addSeenResource(mBookSectionList.get(readId).getID());
            }
            intent.putExtra(WonderPublishApp.keyId, mBookSectionList.get(readId).getID());
            intent.putExtra(WonderPublishApp.keyResLink, mBookSectionList.get(readId).getReference());
            intent.putExtra(WonderPublishApp.keyResName, mBookSectionList.get(readId).getRescName());
            intent.putExtra("book", mBook);
            intent.putExtra("selectedChapter", selectedChapter);
            intent.putExtra("selectedReadSection", readId);
            intent.putExtra("shopView", false);
            intent.putExtra("notesAvailable", mBookSectionList.size());
        }

        Date currentTime1 = new Date();
        // Elapsed time is truncated to whole seconds, so 1999 ms logs as 1.
        Log.e("LibraryActivity", "time taken to open read: " + TimeUnit.MILLISECONDS.toSeconds(currentTime1.getTime() - currentTime.getTime()));
        // A pending deep link is cleared once a reader opens, so it is not followed again later.
        if (WonderPrefs.getInstance(this).getDeepLink() != null && !WonderPrefs.getInstance(this).getDeepLink().toString().isEmpty()) {
            WonderPrefs.getInstance(this).setDeepLink(null);
        }
        if (notificationStrings != null) {
            if (notificationStrings.size() > 0) {
                for (int i = 0; i < notificationStrings.size(); i++) {
                    try {
                        // Each notification entry is parsed separately, so one malformed JSON
                        // string is logged and skipped without stopping the rest.
                        JSONObject notificationData = new JSONObject(notificationStrings.get(i));
                        if (notificationData.has("resId")) {
                            // The resource id is always read from mBookSectionList, even when the
                            // shareable branch took its id from mLibraryBookList. A notification
                            // marks the resource "updated" only when its resId matches that id.
                            if (notificationData.getString("resId").equalsIgnoreCase(mBookSectionList.get(readId).getID())) {
                                intent.putExtra("updated", true);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("LibraryActivity", "JSONException", e);
                    }
                }
            }
        }
        intent.putExtra("SHOW_NEW_HEADER", true);
        intent.putExtra("chapterDetail", chapterDetail);
        startActivity(intent);
    }



    @Override
    public void getLatestTime() {}

    public void startReading(ChapterElementsModel chapterDetail) {
        String sharing = chapterDetail.getSharing();
        // Only "createdbyuser" (any case) counts as shareable. The null, "null" and empty checks
        // are implied by equalsIgnoreCase and only guard against null.
        boolean isShareable = sharing != null && !sharing.equalsIgnoreCase("null") && !sharing.isEmpty() && sharing.equalsIgnoreCase("createdbyuser");

        // The index returned for the chapter id becomes readId in startContentReader and must be
        // valid for whichever list that branch reads.
        int secId = getNotesIndex(chapterDetail.getId());
        String shareType = isShareable ? "shareable" : "";
        startContentReader(secId, shareType, chapterDetail);
    }

    public void stopAudio() {
        if (AudioPlayerService.isPlayerActive) {
            Intent audioService = new Intent(this, AudioPlayerService.class);
            audioService.setAction("Stop_Service");
            // Foreground start is needed because the service may be started while the app is in
            // the background on newer Android versions. The stop is sent as an action the service
            // handles itself.
            Util.startForegroundService(this, audioService);
            // Clearing the playing id before notifying the adapter lets rows drop their playing
            // state on rebind.
            Mellevo.getInstance().getDatabaseHelper().setPlayingAudioResId("");
            if (myContentRecyclerView.getAdapter() != null) myContentRecyclerView.getAdapter().notifyDataSetChanged();
            refreshList();
        }
    }

    @Override
    public void controlNotificationLoader(boolean show) {}

    @Override
    public void libraryLoginBottomSheet() {}

    @Override
    public void loaderControlProfile(boolean show) {}

    @Override
    public void onChildFragmentInteraction(Uri uri) {}

    @Override
    public void onFragmentInteraction(Uri uri) {}

    @Override
    public void onFragmentInteraction(String data) {}

    @Override
    public void onStartMultipleChaptersTestGen() {}

    @Override
    public void onStartSingleChapterTestGen() {}

    @Override
    public void onTestGenFragmentInteraction(Uri uri) {}

    @Override
    public void onTestGenNumqsRequest() {}

    @Override
    public void refreshCategories() {}

    /**
     * Static, so these lists and the last-read entry outlive a single activity instance and are
     * shared by all of them.
     */
    private static List<WonderNotes> mBookSectionList;
    private static List<WonderNotes> mBookNotesList;
    private static WonderBookProgress lastReadBook;
    private TextView textViewSheetMessage, textViewSheetTitle, buttonSheetpossitive, buttonSheetNagative;
    private WonderBook selectedBook;
    private RecyclerView myContentRecyclerView;
    public int selectedChapter;
    private FrameLayout disableView;
    private BottomSheetBehavior bottomSheetBehaviorBookOpt;

    private void getCurrentTime() {
        // The test timer is updated with true on success and false on failure, and only while the
        // fragment exists.
        com.android.wslibrary.util.ServerTimeHelper.getInstance().fetchServerTime(new com.android.wslibrary.util.ServerTimeHelper.TimeCallback() {
            @Override
            public void onSuccess(org.joda.time.LocalDateTime serverTime, int responseDelaySeconds) {
                if (mLibraryFragment != null) mLibraryFragment.updateTestTimer(true);
            }

            @Override
            public void onFailed(String error, int responseDelaySeconds) {
                if (mLibraryFragment != null) mLibraryFragment.updateTestTimer(false);
            }
        });
    }

    private WonderBook mBook;
    private LibraryFragment mLibraryFragment;
    private BottomSheetBehavior testGenBooksBottomSheetBehavior;
    private ProgressDialog progressDialog;
    private boolean isDeleteBook = false;
    private AVLoadingIndicatorView libraryLoader;
    private String publicIpAddress = "";
    private RelativeLayout libraryLoginBottomSheet;
    private ImageView imageViewClosePopup;
    WonderPrefs sharedPrefs;

    private List<WonderBook> mLibraryBookList = new ArrayList<>();
}
