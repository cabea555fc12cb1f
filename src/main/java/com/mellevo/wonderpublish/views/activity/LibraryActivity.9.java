package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
import com.google.gson.reflect.TypeToken;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.EbookContentAdapter;
import com.mellevo.wonderpublish.views.adapters.LibraryRecentReadAdapter;
import com.mellevo.wonderpublish.views.adapters.MyContentAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
        UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener,
        TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {

    private CustomFragmentAdapter adapter;

    AppCompatSpinner typeSpinner;
    private ArrayAdapter booktypeAdapter;

    private RecyclerView myContentRecyclerView;
    private EbookContentAdapter mEbbokAdapter;
    private List<WonderBook> mLibraryBookList = new ArrayList<>();
    private final List<WonderBook> lastReadBookList = new ArrayList<>();
    private final List<WonderBook> instituteBookList = new ArrayList<>();
    private WonderBook mBook;
    private List<ChapterElementsModel> chapterElementsList;
    private static List<WonderNotes> mBookNotesList;
    private static List<WonderNotes> mBookSectionList;
    private String mBookID;
    private WSTextView pageTitle;
    private ImageView btnBack;
    com.android.wslibrary.prefs.WonderPrefs sharedPrefs;

    private BroadcastReceiver videoDownloadReceiver;
    private BroadcastReceiver videoDownloadProgressReceiver;
    private LibraryRecentReadAdapter libraryRecentReadAdapter;
    private RecyclerView recentReadRecyclerView;
    private RelativeLayout layoutRecentReads;
    private boolean isBookOpened = false;
    private boolean isInstituteActive = false;
    private String usedResStr;
    public int selectedChapter;

    private void prepareActivityFragment(int chapterNo, JSONObject jsonObject) {
        List<String> resNames = new ArrayList<>();
        List<String> series = new ArrayList<>();
        List<String> resLinks = new ArrayList<>();
        List<String> topicNames = new ArrayList<>();
        List<ChapterElementsModel> chapterElementsModels = new ArrayList<>();
        JSONArray resultArray = com.android.wslibrary.processing.WSResponseParser.getOptionalArray(jsonObject, "results");
        Type type = new TypeToken<ChapterElementsModel>(){
        }.getType();
        if(resultArray != null) {
            for(int i = 0; i < resultArray.length(); i++) {
                try {
                    JSONObject json = resultArray.getJSONObject(i);
                    String mResType = json.optString("resType");
                    // The "~" replacement below is overwritten when URL decoding succeeds; it is
                    // kept only when decoding throws.
                    String mResName = json.optString(("resName")).replaceAll("~", ",");
                    String mChapterDesc = json.optString("chapterDesc").replaceAll("~", ",");

                    try {
                        mResName = URLDecoder.decode(json.optString("resName"), "UTF-8");
                        mChapterDesc = URLDecoder.decode(json.optString("chapterDesc"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e("LibraryActivity", "UnsupportedEncodingException", e);
                    } catch (IllegalArgumentException e ) {
                        Log.e("LibraryActivity", "IllegalArgumentException", e);
                    }

                    // Only "Multiple Choice Questions" entries are collected; every other resType
                    // is dropped.
                    switch (mResType) {
                        case "Multiple Choice Questions":
                            ChapterElementsModel elementsModel = com.android.wslibrary.processing.WSResponseParser.fromJson(json.toString(), type);
                            chapterElementsModels.add(elementsModel);
                            resLinks.add(json.optString("resLink"));
                            series.add(json.optString("id"));
                            resNames.add(mResName);
                            topicNames.add(json.optString("topicName"));
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("LibraryActivity", "JSONException", e);
                }
            }
        }

        // chapterElementsList is replaced only when at least one MCQ entry was found, so an empty
        // result leaves the previous list in place.
        if(resNames.size() > 0) {
            chapterElementsList = chapterElementsModels;
        }
    }

    private void prepareChapterList(JSONArray chapterArray, String mBookId) {
        try {
            ArrayList<com.android.wslibrary.models.ChapterDetail> chapterArray1 = new ArrayList<>();
            ArrayList<String> strings = new ArrayList<String>();
            // "Type" sits at spinner position 0, so chapter names start at position 1, offset by
            // one from chapterArray1. Because "Type" is always present, this size check is always
            // true.
            strings.add("Type");
            for (int index = 0; index < chapterArray.length(); index++) {
                com.android.wslibrary.models.ChapterDetail chapterDetail = new com.android.wslibrary.models.ChapterDetail();
                JSONObject jsonItem;
                try {
                    jsonItem = chapterArray.getJSONObject(index);
                    chapterDetail.setChapterId(jsonItem.getString("chapterId"));
                    chapterDetail.setName(jsonItem.getString("name"));
                    chapterDetail.setSelected(true);
                    chapterArray1.add(chapterDetail);
                    strings.add(jsonItem.getString("name"));
                } catch (JSONException err) {
                    Log.d("LibraryActivity", err.getMessage());
                }
            }

            if (strings.size() > 0) {
                // Saving is posted to the spinner's message queue, so it runs after the adapter
                // has been set below.
                typeSpinner.post(() -> saveChapterDetails(chapterArray1, mBookId));
                booktypeAdapter = new ArrayAdapter
                        (this, android.R.layout.simple_spinner_dropdown_item, strings);
                typeSpinner.setAdapter(booktypeAdapter);
            }
        } catch (Exception e) {
            Log.e("LibraryActivity", "prepareChapterList", e);
        }
    }

    private void prepareNotesFragment(int chapterId) {
        // The list is reset first, so a missing book or an empty chapter leaves it empty rather
        // than holding the previous chapter's notes.
        mBookNotesList = new ArrayList<>();

        WonderQuizFinder bookProgress = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
        if(bookProgress != null) {
            WonderBook wonderBook = bookProgress.findBook(mBookID);
            if (wonderBook == null) return;
            wonderBook = setOfferPrice(wonderBook);
            // chapterId is used as a list index here, just as in the delayed callback.
            WonderBookChapter chapter = wonderBook.getChapters().get(chapterId);
            // Shared notes are taken only when the first entry is non-null. This relies on
            // getShareableNotes() never returning null; it is not null-checked here, unlike
            // getNotes() in the sections builder.
            if (chapter.getShareableNotes().size() > 0 && chapter.getShareableNotes().get(0) != null) {
                mBookNotesList = chapter.getShareableNotes();
            }
        }
    }

    private void prepareRecycleView(String mBookId, int chapterId, String resName) {
        try {
            mBookID = mBookId;
            showHideLoader(true);
            // The result of the connectivity check is discarded; the request below runs whether or
            // not a connection is available.
            new InternetConnectionChecker().isNetworkConnected(getBaseContext());
            com.android.wslibrary.chapter.ChapterApi wsChapterRequest = new com.android.wslibrary.chapter.ChapterApi();
            // The timer is stopped in both the success and failure callbacks.
            startApiTimer();
            wsChapterRequest.requestChapterDetails(mBookId, chapterId, resName, false, mBook, true, new com.android.wslibrary.chapter.ChapterApi.ChapterCallback() {
                @Override
                public void onWSChapterCallBack(JSONObject jsonObject, WonderQuizFinder bookProgress, int chapterNo) {
                    stopApiTimer();

                    try {
                        WonderPublishApplication wonderPublishApplication = WonderPublishApplication.getInstance();
                        // The slot is stored before the Notes, ShareNotes and Practice builders
                        // run, because they read the book from SLOT_ZERO instead of from the
                        // callback argument.
                        wonderPublishApplication.setSlotData(bookProgress, WonderPublishApplication.SLOT_ZERO);
                        showHideLoader(false);
                        // The key is spelled "seenResouces" to match the response field. The value
                        // is ignored when it is empty, the text "null", or a lone comma, so those
                        // never reach the seen-resources preference.
                        if (jsonObject.has("seenResouces") && jsonObject.optString("seenResouces") != null && !jsonObject.optString("seenResouces").isEmpty() && !jsonObject.optString("seenResouces").equalsIgnoreCase("null") && !jsonObject.optString("seenResouces").equalsIgnoreCase(",")) {
                            // The seen-resources string is comma-delimited, and wrapping the value
                            // in commas matches whole entries only. For example, ",12," does not
                            // match inside ",112,".
                            if (!sharedPrefs.getSeenResources().contains("," + jsonObject.optString("seenResouces") + ",")) {
                                sharedPrefs.addSeenResource(jsonObject.optString("seenResouces"));
                            }
                        }

                        List<String> list = checkDataAvailability(jsonObject);
                        if (list != null) {

                            // These builders are given selectedChapter, not the chapterId
                            // requested, so they use whatever chapter is selected when the
                            // response arrives.
                            if (list.contains("Notes")) {
                                prepareSectionsFragment(selectedChapter);
                            }

                            if (list.contains("ShareNotes")) {
                                prepareNotesFragment(selectedChapter);
                            }

                            if (list.contains("Practice")) {
                                prepareActivityFragment(selectedChapter, jsonObject);
                            }
                        }

                        // The chapter is processed 250 ms after the callback, reading the book
                        // back from SLOT_ZERO as stored just above. If the slot or the book is
                        // gone by then, the step is silently skipped.
                        new Handler().postDelayed(() -> {
                            synchronized (this) {
                                WonderQuizFinder slotData = wonderPublishApplication.getSlotData(WonderPublishApplication.SLOT_ZERO);
                                if(slotData != null) {
                                    WonderBook wonderBook = slotData.findBook(mBookId);
                                    if (wonderBook == null) return;
                                    // chapterId is used as a list index into the book's chapters,
                                    // so it must be within 0..size-1 or get() throws.
                                    WonderBookChapter chapter = wonderBook.getChapters().get(chapterId);
                                    com.android.wslibrary.processing.WSResponseParser.processChapterDetails(wonderBook, chapter, jsonObject);
                                    setJsonData(jsonObject, chapter, false, chapterId);
                                }
                            }
                        },250);
                    } catch (NullPointerException e) {
                        showHideLoader(false);
                        Log.e("LibraryActivity", "NullPointerException", e);
                    }
                }

                @Override
                public void onWSChapterFailedCallBack(String result, int chapterId1) {
                    stopApiTimer();
                    customSnackBar.showError(chapterId1);
                    Log.e("LibraryActivity","get chapter details process ends: " + System.currentTimeMillis());
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            Log.e("LibraryActivity", "prepareRecycleView", e);
            showHideLoader(false);
        }
    }

    private void prepareSectionsFragment(int chapterNo) {
        mBookSectionList = new ArrayList<>();
        WonderQuizFinder bookProgress = WonderPublishApplication.getInstance().getSlotData(WonderPublishApplication.SLOT_ZERO);
        if(bookProgress != null) {
            WonderBook wonderBook = bookProgress.findBook(mBookID);
            if (wonderBook == null)
                return;

            wonderBook = setOfferPrice(wonderBook);
            WonderBookChapter chapter = wonderBook.getChapters().get(chapterNo);
            if (chapter.getNotes() != null && chapter.getNotes().size() > 0) {
                mBookSectionList = chapter.getNotes();
            }
        }
    }

    private void registerDownloadReceivers() {
        // Both receivers are registered with the local broadcast manager under these action names,
        // so senders must use the same strings. The receiver fields must be assigned before this
        // call.
        LocalBroadcastManager.getInstance(this).registerReceiver(videoDownloadReceiver,
                new IntentFilter("video_download_service_receiver"));
        LocalBroadcastManager.getInstance(this).registerReceiver(videoDownloadProgressReceiver,
                new IntentFilter("video_download_progress"));
    }

    private void resourceUsed(String mResSeries, String mShareLink, int mChapterId, int mReEngagement) {
        // The same comma-wrapped match is used here. The series is appended with a trailing comma
        // so the next lookup still finds it between delimiters, which requires usedResStr to be
        // non-null.
        if (!usedResStr.contains("," + mResSeries + ",")) {
            usedResStr = usedResStr + mResSeries + ",";
            Mellevo.getInstance().getDatabaseHelper().addSeenResource(mResSeries);

            MyContentAdapter myContentAdapter = (MyContentAdapter) myContentRecyclerView.getAdapter();
            // The adapter is cast to MyContentAdapter, so the recycler view must hold that type
            // here.
            myContentAdapter.notifyAllSectionsDataSetChanged();

            try {
                refreshUsedRes();
            } catch (Exception e) {
                Log.e("LibraryActivity", "Failed updating resource seen status in UI: ", e);
            }
        }
    }

    private WonderBook setOfferPrice(WonderBook wonderBook) {
        // The ISBN field can carry a JSON object. Parsing is attempted only when it contains the
        // text "price", and a parse failure leaves the book unchanged.
        if (wonderBook != null && wonderBook.getISBN() != null && wonderBook.getISBN().contains("price"))
        {
            JSONObject object ;
            try {
                object = new JSONObject(wonderBook.getISBN());

                if (object.has("price")){
                    wonderBook.setOfferPrice(object.optString("price"));
                }
            } catch (JSONException e) {
                Log.e("LibraryActivity", "JSONException", e);
            }
        }
        return wonderBook;
    }

    private void setUpToolBar() {
        try{
            pageTitle.setText("My eBooks");

            // System bar colours and flags need API 21 (Lollipop) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

                View decor = getWindow().getDecorView();
                // Clearing the light-status-bar flag keeps status bar icons light against the
                // gradient colour.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button runs onBackPressed and then finish; the header text runs
                    // only onBackPressed.
                    onBackPressed();
                    finish();
                }
            });

            TextView textBackFromHeader  = findViewById(R.id.textview_header_back);
            textBackFromHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDownloadConfirmationAlert(String resourceId, ChapterElementsModel resourceModel) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Download Video?");
        try {
            // Names are decoded in place on the model, so the decoded text is also what
            // startVideoDownload receives.
            resourceModel.setTopicName(URLDecoder.decode(resourceModel.getTopicName(), "UTF-8"));
            resourceModel.setResName(URLDecoder.decode(resourceModel.getResName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e("LibraryActivity", "showDownloadConfirmationAlert: ", e);
        }
        dialogBuilder.setMessage(resourceModel.getResName() +
                ".\nThis video will be downloaded in your local storage.\n\n Downloaded data will be lost on logout");
        // Null listeners at this point, with the real handlers attached after show(), because
        // getButton returns buttons only once the dialog is shown. This also stops the dialog from
        // closing on its own when DOWNLOAD is tapped.
        dialogBuilder.setPositiveButton("DOWNLOAD", null);
        dialogBuilder.setNegativeButton("CANCEL", null);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        positiveButton.setOnClickListener(view -> startVideoDownload(resourceId, resourceModel, alertDialog, view));

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(view -> alertDialog.dismiss());
    }

    private void showDownloadStartedDialog(ChapterElementsModel resourceModel) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View alertView = getLayoutInflater().inflate(R.layout.download_started_layout, null, false);
        alertDialog.setView(alertView);
        // The dialog cannot be dismissed by back or an outside touch, so it closes only through
        // its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        TextView messageBody = alertView.findViewById(R.id.body);
        messageBody.setText(String.format("Downloading %s.\n\nClick 'Downloads' option to check the progress.", resourceModel.getResName()));

        Button cancelButton = alertView.findViewById(R.id.negativeBtn);
        Button continueButton = alertView.findViewById(R.id.positiveBtn);
        continueButton.setOnClickListener(view -> confirmDownloadStarted(alertDialog, view));
        cancelButton.setOnClickListener(view -> {
            // Cancel clears the first-time download flag before dismissing.
            Mellevo.getInstance().getDatabaseHelper().setDownloadVideoFirstTime(false);
            alertDialog.dismiss();
        });
    }

    private void sortBooksByLastRead() {
        try {
            isBookOpened = false;
            // The JSON parse happens before the null check below, so a null or invalid preference
            // value is caught as an exception rather than handled by that check.
            JSONArray jsonArray1 = new JSONArray(sharedPrefs.getUserRecentReadBooks());

            if (sharedPrefs.getUserRecentReadBooks() != null && jsonArray1.length() > 0) {
                lastReadBookList.clear();

                for (int i = 0; i < jsonArray1.length(); i++) {
                    // Each stored id is compared case-insensitively with every library book and
                    // only the first match is taken. Ids with no book in mLibraryBookList are
                    // skipped, so the recent list can be shorter than the stored array.
                    String bookId = (jsonArray1.get(i) + "");
                    for (int j = 0; j < mLibraryBookList.size(); j++) {
                        WonderBook wonderBook;
                        if (bookId.equalsIgnoreCase(mLibraryBookList.get(j).getID())) {
                            wonderBook = mLibraryBookList.get(j);
                            lastReadBookList.add(wonderBook);
                            break;
                        }
                    }
                }

                // drop duplicates while keeping the first occurrence order
                Set<WonderBook> hs = new LinkedHashSet<>();
                hs.addAll(lastReadBookList);
                lastReadBookList.clear();
                lastReadBookList.addAll(hs);
                // Ids are collected oldest-first, so reversing after the dedupe puts the most
                // recently read book at the head of the list; the dedupe runs first so that each
                // book keeps the position of its first id.
                Collections.reverse(lastReadBookList);

                if (lastReadBookList.size() > 0) {
                    // Both branches hide the recent-reads layout; the adapter is refreshed only
                    // when matches exist.
                    layoutRecentReads.setVisibility(View.GONE);
                    libraryRecentReadAdapter.setBooks(lastReadBookList, false);
                    recentReadRecyclerView.setAdapter(libraryRecentReadAdapter);
                    libraryRecentReadAdapter.notifyDataSetChanged();
                } else {
                    layoutRecentReads.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sortBooksByLastReadOld() {
        if (null != sharedPrefs.getUserLastReadBooks() && !sharedPrefs.getUserLastReadBooks().isEmpty()) {
            try {

                JSONArray userBooks = new JSONArray(sharedPrefs.getUserLastReadBooks());
                // The loop walks the stored entries from last to first and moves each match to
                // index 0, so the entry at index 0 of the stored array is placed first. Example:
                // stored [A, B, C] gives a library order of A, B, C, then the untouched books.
                for (int i = userBooks.length() - 1; i >= 0; i--) {
                    JSONObject sharedBookItem = userBooks.getJSONObject(i);

                    for (int j = 0; j < mLibraryBookList.size(); j++) {
                        WonderBook wonderBook;
                        if (sharedBookItem.optString("bookId").equalsIgnoreCase(mLibraryBookList.get(j).getID())) {
                            wonderBook = mLibraryBookList.get(j);
                            // Removing before re-inserting keeps the list size constant, and the
                            // break stops the inner loop before the shifted indices are read
                            // again.
                            mLibraryBookList.remove(j);
                            mLibraryBookList.add(0, wonderBook);
                            break;
                        }
                    }
                }

                if (mEbbokAdapter != null) {
                    mEbbokAdapter.notifyDataSetChanged();
                }
            } catch (JSONException err) {
                Log.e("LibraryActivity", "exception while getting last read books", err);
            }
        }
    }

    private void sortDateAdded() {
        try {
            if (isInstituteActive) {
                // Only the list for the active mode is sorted, yet mEbbokAdapter is notified in
                // both cases. A null adapter is caught and logged.
                Collections.sort(instituteBookList, (wonderBook, t1) -> compareInstituteBooksByDate(wonderBook, t1));
            } else {
                Collections.sort(mLibraryBookList, (wonderBook, t1) -> compareLibraryBooksByDate(wonderBook, t1));
            }

            mEbbokAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.e("LibraryActivity", "exception while getting sort date Added", e);
        }
    }
}
