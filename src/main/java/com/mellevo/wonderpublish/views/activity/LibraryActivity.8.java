package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterDetail;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.NetworkChecker;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.services.VideoDownloadService;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.MyContentAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * Library screen that hosts the library and test-generator fragments and handles their callbacks,
 * plus book actions such as opening, removing, returning, waiting lists, and audio and video
 * resources.
 */
public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {
    private ProgressDialog progressDialog;
    private MyContentAdapter mMycontentAdapter;
    WonderPrefs sharedPrefs;
    List<String> notificationStrings;

    private RecyclerView myContentRecyclerView;

    private String usedResStr;
    private BottomSheetBehavior bottomSheetBehaviorBookOpt;
    private TextView buttonSheetpossitive;
    private HashMap<String, String> downloadedVideoMap;
    private Set<String> downloadingVideoMap;

    private boolean isnewUI;

    private String chapterName;
    AppCompatSpinner typeSpinner;


    public int selectedChapter;

    private String sourcePage = "";
    private boolean isBookOpened = false;
    private  boolean isInstituteActive=false;
    private boolean isFreeBook = false;

    private String bookIdAdded;
    private boolean isReturnBookClicked = false;


    private void onChapterSpinnerSelected20(ArrayList chapterDetails, String mBookId) {

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the spinner's placeholder entry
                if (position != 0) {
                    // The spinner position is shifted down by one to skip the placeholder, so
                    // position 3 selects chapter index 2. The same index drives selectedChapter,
                    // the name and the chapter id.
                    selectedChapter = position - 1;
                    chapterName = ((ChapterDetail) chapterDetails.get(position - 1)).getName();
                    prepareRecycleView(mBookId, position - 1, ((ChapterDetail) chapterDetails.get(position - 1)).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void removeBookConfirmed11( AlertDialog alertDialog, View v) {
        LibraryRepository libraryRepository = new LibraryRepository();
        progressDialog.setMessage("Removing book from library.");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The book is removed only after the metadata fetch succeeds. On failure, the dialog is
        // made cancelable again before it is dismissed.
        libraryRepository.fetchBookMetadata(selectedBook.getID(), new ResultListener() {
            @Override
            public void onWSResultFailed(String errorMessage,int category) {
                Utils.showErrorToast(LibraryActivity.this,category);
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject,int category) {
                // The progress dialog stays open on success; RemoveBook runs with the selected
                // book as a one-item list.
                new RemoveBook().execute(Arrays.asList(selectedBook));
            }
        });
        // The confirmation dialog closes right away, without waiting for the server reply.
        alertDialog.dismiss();
    }

    private void returnBookConfirmed14(WonderBook selectedBookToReturn, AlertDialog alertDialog, View view) {
        try {
            LibraryRepository libraryRepository = new LibraryRepository();

            progressDialog.setMessage("Returning book from library.");
            progressDialog.setCancelable(false);
            progressDialog.show();
            libraryRepository.fetchBatchSummary(selectedBookToReturn.getID(), selectedBookToReturn.getBatchId(), new ResultListener() {
                @Override
                public void onWSResultFailed(String errorMessage,int category) {
                    progressDialog.dismiss();
                    Utils.showErrorToast(LibraryActivity.this,category);
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject,int category) {
                    progressDialog.dismiss();
                    // Only a status of "ok" (any case) refreshes the institute books. Any other
                    // status shows a generic message.
                    if (jsonObject.optString("status").equalsIgnoreCase("ok")) {
                        getInstituteBooks(selectedBookToReturn.getBatchId());
                        // The Return sheet opens 500 ms after the refresh of the batch books is
                        // started.
                        new Handler().postDelayed(() -> {
                            showBottomSheetFroBookOperation("Return", "", "", null, false, null);
                        }, 500);
                    } else {
                        customSnackBar.show("Something went wrong, Please try after some time.", -1);
                    }
                }
            });
        } catch (Exception e) {
            progressDialog.dismiss();
            Log.e("LibraryActivity", "getBookContent", e);
        }
        alertDialog.dismiss();
    }

    private void bottomSheetPositiveClick16(String bookName, WonderBook selectedBook1, boolean returnBook, List<WonderBook> packageBooksList,View v) {
        // The action is chosen by the text shown on the positive button, compared ignoring case.
        // Any change to those labels must be matched here.
        if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Start Reading")) {
            if (bottomSheetBehaviorBookOpt.L() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // Starting to read also goes through the package and price checks, after the sheet is
            // toggled.
            checkPackageBookAndBookPrice(bookName, selectedBook1, returnBook, packageBooksList);
        } else if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Check Waiting List")) {
            if (bottomSheetBehaviorBookOpt.L() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
            }
            Intent intent=new Intent(LibraryActivity.this, WSMyQueueActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK is set on the waiting-list screen's intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            LibraryActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else if (buttonSheetpossitive.getText().toString().equalsIgnoreCase("Add book to Waiting list")) {
            if (bottomSheetBehaviorBookOpt.L() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
            }
            addInstituteBookToUserQueue(bookName, selectedBook1, returnBook, packageBooksList);
        } else {
            if (bottomSheetBehaviorBookOpt.L() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    private void bottomSheetDismiss17(View v) {
        if (bottomSheetBehaviorBookOpt.L() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void bottomSheetDismiss18(View v) {
        if (bottomSheetBehaviorBookOpt.L() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehaviorBookOpt.T(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private WonderBook selectedBook;

    private void dismissSnackBar22() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar23() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar24() {
        customSnackBar.dismiss();
    }

    private void openShareableAudio25(String[] bookName, Context context, ChapterElementsModel selectedResource, boolean appPackage, int p, int resourcePosition, String learnVideoServer, Task<ShortDynamicLink>  task) {
        // bookName is a one-element array used to pass the link out. It gets the short link on
        // success, or learnVideoServer when the link could not be built.
        if (task.s()) {
            Uri shortLink = ((ShortDynamicLink) task.o()).getShortLink();
            bookName[0] = shortLink.toString();

            Intent intent = new Intent(context, AudioPlayerService.class);
            // The resource link is appended to a YouTube watch URL for the player service.
            intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + selectedResource.getResLink());
            intent.putExtra("shopView", appPackage);
            intent.putExtra("intent", "videos");
            intent.putExtra("resLink", selectedResource.getResLink());
            intent.putExtra("audioTitle", selectedResource.getResName());
            intent.putExtra("chapterDetail", selectedResource);
            intent.setAction("Start_Service");
            intent.putExtra("shareAudio", ((ShortDynamicLink) task.o()).getShortLink().toString());
            intent.putExtra("SHOW_NEW_HEADER", true);
            resourceUsed(selectedResource.getId(), selectedResource.getResType(), p, resourcePosition);
            // The audio service is started in the foreground so it can keep playing, and the list
            // is refreshed to show the resource as used.
            Util.startForegroundService(context, intent);
            refreshList();
        } else {
            bookName[0] = learnVideoServer;
        }
    }

    private void dismissSnackBar26() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar27() {
        customSnackBar.dismiss();
    }

    private void openShareableAudio28(String[] bookName, Context context, ChapterElementsModel mediaElementsModel, boolean shopview, int p, int resourcePosition, String learnVideoServer, Task<ShortDynamicLink> task) {
        // This method follows the same steps as openShareableAudio25, but starts the service
        // before recording the resource use.
        if (task.s()) {
            Uri shortLink = ((ShortDynamicLink) task.o()).getShortLink();
            bookName[0] = shortLink.toString();
            Intent intent = new Intent(context, AudioPlayerService.class);
            intent.putExtra("videoUrl", "http://www.youtube.com/watch?v=" + mediaElementsModel.getResLink());
            intent.putExtra("shopView", shopview);
            intent.putExtra("intent", "videos");
            intent.putExtra("resLink", mediaElementsModel.getResLink());
            intent.putExtra("audioTitle", mediaElementsModel.getResName());
            intent.putExtra("chapterDetail", mediaElementsModel);
            intent.setAction("Start_Service");
            intent.putExtra("shareAudio", ((ShortDynamicLink) task.o()).getShortLink().toString());
            intent.putExtra("SHOW_NEW_HEADER", true);
            Util.startForegroundService(context, intent);
            resourceUsed(mediaElementsModel.getId(), mediaElementsModel.getResType(), p, resourcePosition);
            refreshList();
        } else {
            bookName[0] = learnVideoServer;
        }
    }

    private void dismissSnackBar29() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar30() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar38() {
        customSnackBar.dismiss();
    }

    private void dismissSnackBar33() {
        customSnackBar.dismiss();
    }

    private void startVideoDownload34(String videoDownloadLink, ChapterElementsModel model, AlertDialog alertDialog, View v) {
        NetworkChecker nc = new NetworkChecker();
        // Without a network, no download state is changed; only a snackbar is shown.
        if (nc.isNetworkAvailable(LibraryActivity.this)) {
            Intent downloadService = new Intent(LibraryActivity.this, VideoDownloadService.class);
            downloadService.putExtra("urlpath", videoDownloadLink);
            model.setActiveDownloadLink(videoDownloadLink);
            // The file name has the form bookId_topicId_resourceId, for example 12_5_300.
            String fileName = model.getBookId() + "_" + model.getTopicId() + "_" + model.getId();
            downloadService.putExtra("download_service_id", model.getId());
            downloadService.putExtra("filename", fileName);
            // The chapter index is sent as a string.
            downloadService.putExtra("chapter_index", selectedChapter + "");
            downloadService.putExtra("chapter_element", model);
            downloadService.putExtra("fromTab", "allTab");

            // From Android O on, a background start must use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(downloadService);
            else startService(downloadService);

            customSnackBar.show("Starting video download. Please Wait...", 0);
            model.setDownloadingFromTab("all_tab");
            // The download is recorded in the database helper so the download flow can find this
            // chapter element.
            Mellevo.getInstance().getDatabaseHelper().setDownloadVideoFirstTime(true);
            Mellevo.getInstance().getDatabaseHelper().setDownloadVideoChapterObject(model);
            LibraryDataSource libraryDS = new LibraryDataSource(this, "WonderLibraryUserDB");
            Gson gson = new GsonBuilder().c().create();
            libraryDS.openDatabase();
            // The thumbnail is built from the resource link before the model is saved, so the
            // stored JSON includes it.
            model.setVideoThumbnail("https://i.ytimg.com/vi/" + model.getResLink() + "/hq720.jpg?sqp=-oaymwEZCOgCEMoBSFXyq4qpAwsIARUAAIhCGAFwAQ==&rs=AOn4CLBilBbDRvGZxa9XbFa4MHTPTUc-uA");
            // Marks this model as the active download and clears any paused entry, so at most one
            // of the two is kept.
            libraryDS.saveGeneralData("videoDownloadActive", gson.t(model));
            libraryDS.deleteGeneralData("videoDownloadPaused");
            libraryDS.close();
            showDownloadStartedDialog(model);
            // The adapter row is flagged as downloading after the dialog is shown.
            setDownloadStatus(model.getId(), true);
        } else {
            customSnackBar.showWithAction("No network available." , "OK", -1, () -> dismissSnackBar33());
        }
        // The choice dialog closes on both the network and no-network paths.
        alertDialog.dismiss();
    }
    private void openDownloadsScreen36( AlertDialog alertDialog, View v) {
        FlavorSettings f = new FlavorSettings(this);
        // The landing class depends on the flavor, and the extra asks it to open its downloads
        // section.
        Intent intent = new Intent(LibraryActivity.this, f.getLandingClass());
        intent.putExtra("context", "navigate_to_downloads");
        startActivity(intent);
        alertDialog.dismiss();
    }
    private int compareDateAdded8(WonderBook first, WonderBook second) {
        try {
            SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat m_ISO8601Remote = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
            // The "~" characters are turned back into ":" before parsing. Strings containing "UTC"
            // use the long remote pattern; all others use "yyyy-MM-dd HH:mm:ss".
            String date1 = FormateDate(first.getDateCreated()).replace("~", ":");
            String date2 = FormateDate(second.getDateCreated()).replace("~", ":");
            Date firstDate;
            if (date1.contains("UTC")) firstDate = m_ISO8601Remote.parse(date1);
            else
                firstDate = m_ISO8601Local.parse(date1);

            Date secondDate;
            if (date2.contains("UTC")) secondDate = m_ISO8601Remote.parse(date2);
            else
                secondDate = m_ISO8601Local.parse(date2);
            // The second date is compared to the first, so newer books sort first. If either date
            // fails to parse, the pair counts as equal.
            return secondDate.compareTo(firstDate);
        } catch (ParseException p) {
            Log.e("LibraryActivity", p.getMessage());
            return 0;
        }
    }

    private int compareDateAdded9(WonderBook first, WonderBook second) {
        try {
            SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat m_ISO8601Remote = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
            // This comparator works the same way as compareDateAdded8: newest first, and 0 on a
            // parse failure.
            String date1 = FormateDate(first.getDateCreated()).replace("~", ":");
            String date2 = FormateDate(second.getDateCreated()).replace("~", ":");
            Date firstDate;
            if (date1.contains("UTC")) firstDate = m_ISO8601Remote.parse(date1);
            else
                firstDate = m_ISO8601Local.parse(date1);

            Date secondDate;
            if (date2.contains("UTC")) secondDate = m_ISO8601Remote.parse(date2);
            else
                secondDate = m_ISO8601Local.parse(date2);
            return secondDate.compareTo(firstDate);
        } catch (ParseException p) {
            Log.e("LibraryActivity", p.getMessage());
            return 0;
        }
    }

    private void makeContentView(List<String> resourceList, List<PurchaseHistorySectionModel> sectionModelList) {

        // A copy of the sections is taken, so addMoreOptions works on a new list rather than the
        // caller's.
        if (!sectionModelList.isEmpty()) {
            List<PurchaseHistorySectionModel> entries = new ArrayList<>();
            entries.addAll(sectionModelList);

            addMoreOptions(entries);


            mMycontentAdapter = new MyContentAdapter(resourceList ,usedResStr,this);
            mMycontentAdapter.setEntries(entries);
            // Download receivers are registered only while some videos are downloading, and
            // unregistered otherwise.
            if (downloadingVideoMap == null || downloadingVideoMap.isEmpty()) {
                unRegisterDownloadReceivers();
            } else {
                registerDownloadReceivers();
            }

            mMycontentAdapter.setupDownloadList(this.downloadingVideoMap, downloadedVideoMap);
            // Sticky headers are needed because the adapter shows sectioned entries.
            myContentRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
            myContentRecyclerView.setAdapter(mMycontentAdapter);

            myContentRecyclerView.setVisibility(View.VISIBLE);

            mMycontentAdapter.notifyAllSectionsDataSetChanged();


        } else {
            // With no sections, the adapter is removed, so the recycler shows nothing. The
            // visibility set earlier is left as it was.
            myContentRecyclerView.setAdapter(null);

        }


    }



    private void navigateToChapterListActivity(String bookId, WonderBook currentBook, String price, String displayPrice, boolean isBookFree) {
        try {
            // When this screen was opened from BookDetails for the same book that was just added,
            // it goes back instead of starting a new chapter list.
            if (sourcePage.equalsIgnoreCase("BookDetails") && bookIdAdded.equalsIgnoreCase(currentBook.getID())) {
                onBackPressed();
            } else {
                JSONArray updatedChapterViewList = new JSONArray();
                Intent intent = new Intent(LibraryActivity.this, ChaptersListActivity.class);
                intent.putExtra("library book", currentBook);
                intent.putExtra("IS_RETURN_BOOK", isReturnBookClicked);
                // Pending notifications for this book are moved from notificationStrings to the
                // intent. Entries that fail to parse are logged and left in place.
                for (int i = 0; i < notificationStrings.size(); i++) {
                    try {
                        JSONObject updatedChapterObject = new JSONObject(notificationStrings.get(i));
                        String bookIdFromNotification = updatedChapterObject.getString("bookId");
                        if (bookId.equals(bookIdFromNotification)) {
                            // Removing at i shifts the later entries left. The i-- below keeps the
                            // next entry from being skipped.
                            notificationStrings.remove(i);
                            i--;
                            updatedChapterViewList.put(updatedChapterObject);
                        }
                    } catch (JSONException je) {
                        Log.e("LibraryActivity", "error while getting notification object", je);
                    }
                }

                if (updatedChapterViewList.length() > 0) {
                    intent.putExtra("updatedChapter", updatedChapterViewList.toString());
                }


                // isActive is reset here, so only the free-book branch below can set it to true.
                WonderPublishApplication.isActive = false;

                if (isnewUI) {
                    intent.putExtra("SHOW_NEW_HEADER", true);
                    intent.putExtra("FROM_SCREEN", "WSLibrary");
                }

                intent.putExtra("book id", bookId);
                intent.putExtra("bookName", currentBook.getTitle());
                intent.putExtra("bookDesc", currentBook.getDescription());
                intent.putExtra("from", true);
                intent.putExtra("bookAuthor", currentBook.getAuthor());
                intent.putExtra("bookCoverImage", currentBook.getDisplayImage());
                intent.putExtra("bookDisplayPrice", displayPrice);
                intent.putExtra("isInstituteBook", true);
                // A price of "null", "0.0" or "0" (any case) counts as free. isBookFree then
                // decides the shop view flag and WonderPublishApplication.isActive. Any other
                // string is sent as a paid price.
                if (price.equalsIgnoreCase("null") || price.equalsIgnoreCase("0.0") || price.equalsIgnoreCase("0") ) {
                    if(isBookFree) {
                        intent.putExtra("bookValue", "free");
                        WonderPublishApplication.isActive = true;
                        intent.putExtra("shop view", true);
                        isFreeBook = true;
                    }else {

                        intent.putExtra("bookValue", "free");
                        WonderPublishApplication.isActive = false;
                        intent.putExtra("shop view", false);
                        isFreeBook = true;
                    }
                } else {
                    intent.putExtra("bookValue", "paid");
                    intent.putExtra("bookPrice", price);
                    WonderPublishApplication.isActive = false;
                    intent.putExtra("shop view", false);
                    isFreeBook = false;
                }

                isBookOpened = true;

                /* If recently read books are saved, rebuild the list from them and append this book;
                 * otherwise start the list with this book. */
                if (sharedPrefs.getUserRecentReadBooks() != null && !sharedPrefs.getUserRecentReadBooks().isEmpty() && !isInstituteActive) {
                    JSONArray jsonArray = new JSONArray(sharedPrefs.getUserRecentReadBooks());

                    // The static list is cleared before rebuilding, so entries left over from an
                    // earlier call are not added twice.
                    readBookList.clear();
                    // The loop runs one step past the last saved entry so that the final pass
                    // appends the current book. For example, saved ["a","b"] becomes a, b, then
                    // the current book id.
                    for (int i = 0; i <= jsonArray.length(); i++) {
                        if (i != jsonArray.length()) {
                            readBookList.add(i, jsonArray.get(i).toString());
                        } else {
                            readBookList.add(i, currentBook.getID());
                        }
                    }
                } else {
                    // This branch starts the list with only this book when no recent books are
                    // saved. With an institute active, the list is not changed, but the list as it
                    // stands is still written back below.
                    if (sharedPrefs.getUserRecentReadBooks().isEmpty() && !isInstituteActive) {
                        readBookList.add(0, currentBook.getID());
                    }
                }
                // The list is saved as the string form of the whole list after every open.
                sharedPrefs.setUserRecentReadBooks(readBookList.toString());
                startActivity(intent);
                if (isnewUI) {
                    LibraryActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * This list is static, so it is shared by every instance of the activity for the life of the
     * process.
     */
    public static List<String> readBookList = new ArrayList<>();


    /**
     * Joins the strings with commas and no spaces; an empty list gives "".
     */
    private String objectListToString(List<String> strList) {
        StringBuilder sb = new StringBuilder(64);
        Boolean flag = false;
        for (String resourceElementsModel : strList) {
            if (flag)
                sb.append(",");
            sb.append(resourceElementsModel);
            flag = true;
        }
        return sb.toString();
    }

}
