/*
 * Lists the user's downloaded library content found on disk, shows the space it uses, and deletes
 * what the user selects. onCreate calls init, which loads the library from LibraryRepository, then
 * ReadBooksData scans storage on a background thread and shows the results. Deleting runs
 * confirmationDialog, then DeleteBooksTask, then ReadBooksData again, so the list is rebuilt from
 * disk after every deletion. The scan results, the selection map and the running byte total are
 * shared fields written by the scans and the delete path and read by the click handlers and
 * dialogs, so each scan resets them before refilling them.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.VideoDownload;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.WSResponseParser;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.BottomNavigation;
import com.mellevo.wonderpublish.views.adapters.ManageStorageAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout comes from getLayoutResource, which BaseActivity is expected to call during creation.
 */
public class ManageStorageActivity extends BaseActivity {

    private static final String TAG = "ManageStorageActivity";
    /**
     * allBooksList and allBookIds are filled together in getLibraryBooks, so index i of allBookIds
     * is always the ID of allBooksList element i; lookups rely on that pairing.
     */
    private List<WonderBook> allBooksList;
    private List<String> allBookIds;
    /**
     * Maps a selected book ID to the byte-size string of its row; its key set is what
     * deleteBooksData deletes and removes from the database.
     */
    private Map<String, String> selectedBookList;
    /**
     * Files and folders found by the latest scan; each scan rebuilds it, and deleteBooksData walks
     * it to decide what to remove.
     */
    private List<File> detectedFileList;
    /**
     * Sum of the sizes of the checked rows, in bytes; each scan and each back press with selection
     * on resets it to zero.
     */
    private double totalFreeSize;
    private ManageStorageAdapter adapter;
    /**
     * Rows shown in the list; each book's listPrice holds its total size on disk as a number
     * string rather than a price.
     */
    private List<WonderBook> wonderBookList;
    private RecyclerView storedBooksRecyclerView;
    private MenuItem selectionMenuItem;
    private ProgressDialog progressDialog;
    private AVLoadingIndicatorView booksLoader;
    Context mContext;
    /**
     * True while rows can be checked; the tap listener ignores taps while it is false.
     */
    private boolean isSelectionEnable;

    private RelativeLayout newWsHeader;
    private WSTextView pageTitle;
    private ImageView btnBack;
    private Animation slideOut, slideIn;
    private Button seletBtn, deleteBtn;
    /**
     * Read from the SHOW_NEW_HEADER intent extra; it chooses between the custom header with select
     * and delete buttons and the standard toolbar with its menu.
     */
    private boolean showNewHeader = false;
    private FrameLayout newSeletDeleteLytWS;

    private List<VideoDownload> downloadedVideoModelList;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_manage_storage;
    }

    /**
     * Asks the user to confirm deletion, wording the message for one or several books and showing
     * totalFreeSize through adapter.fileSize; with nothing selected it shows a snackbar and no
     * dialog.
     */
    private void confirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ManageStorageActivity.this);
        builder.setTitle(R.string.manage_storage_delete_text);
        if (selectedBookList.size() > 1) {
            builder.setMessage(String.format(getString(R.string.manage_storage_delete_confirm), adapter.fileSize(String.valueOf(totalFreeSize))));
        } else if (selectedBookList.isEmpty()) {
            showTopSnackBar(getString(R.string.manage_storage_book_select));
            return;
        } else {
            builder.setMessage(String.format(getString(R.string.manage_storage_delete_single_confirm), adapter.fileSize(String.valueOf(totalFreeSize))));
        }
        // The negative slot carries the accept label and starts the deletion; the positive slot
        // carries the decline label and only closes the dialog.
        builder.setNegativeButton(R.string.manage_storage_accept, null);
        builder.setPositiveButton(R.string.manage_storage_decline, null);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons exist only after show(), so their colours and click listeners are set
        // afterwards.
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(ManageStorageActivity.this, R.color.colorActionBarText));

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(ManageStorageActivity.this, R.color.quiz_wrong_selection));

        negativeButton.setOnClickListener(v -> {
            dialog.dismiss();
            new DeleteBooksTask().execute();
            selectionMenuItem.setIcon(0);
        });

        positiveButton.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }


    /**
     * Runs on DeleteBooksTask's background thread and removes, for each selected book, its folder
     * under .Books2Mojo and its matching folder under .BooksMojo, then deletes the selected IDs'
     * rows in WonderLibraryUserDB.
     */
    private void deleteBooksData() {
        LibraryDataSource libraryDataSource = new LibraryDataSource(ManageStorageActivity.this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        for (File directory : detectedFileList) {
            // Directory names are the book IDs matched during the scan, so they line up with the
            // keys of selectedBookList.
            if (selectedBookList.containsKey(directory.getName())) {
                deleteChildRecursive(directory);
                // The scan may have listed the .Books2Mojo copy, so the path is mapped back to
                // .BooksMojo to delete the other copy too; a path already under .BooksMojo is
                // unchanged.
                File bookFolder = new File(directory.getAbsolutePath().replace("/.Books2Mojo/", "/.BooksMojo/"));
                if (bookFolder.exists()) {
                    deleteChildRecursive(bookFolder);
                }
            } else {
                // A downloaded video, named bookId_..._resId.mp4, goes with its own book only:
                // deleteVideoData deletes the file and its videoDownload record on this same thread.
                if (directory.exists() && selectedBookList.containsKey(directory.getName().split("_")[0])) {
                    deleteVideoData(directory);
                }
            }

        }
        libraryDataSource.deleteBookData(new ArrayList<>(selectedBookList.keySet()));
        libraryDataSource.close();

    }

    /**
     * Deletes each child before recursing into it, then deletes the directory itself; for a plain
     * file only the final delete runs.
     */
    private void deleteChildRecursive(File directory) {
        if (directory.isDirectory())
            for (File child : directory.listFiles()) {
                child.delete();
                deleteChildRecursive(child);
            }
        directory.delete();
    }

    /**
     * Deletes one video file and its stored record. The key is built from the third
     * underscore-separated part of the name with .mp4 removed: a file named 12_a_345.mp4 gives the
     * key videoDownload345. Names with fewer than three parts are only logged.
     */
    private void deleteVideoData(File file) {
        LibraryDataSource libraryDataSource = new LibraryDataSource(ManageStorageActivity.this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        file.delete();
        String fileName = file.getName();
        String[] name = fileName.split("_");
        if (name.length >= 3) {
            libraryDataSource.deleteGeneralData("videoDownload" + name[2].replace(".mp4", ""));
        } else
            Log.e(TAG, "deleteVideoData: Invalid name : " + file.getName());
        libraryDataSource.close();
    }

    /**
     * Rebuilds wonderBookList and detectedFileList from disk and resets selection and
     * totalFreeSize. Book downloads are read from .BooksMojo; the video folder is scanned only
     * when .BooksMojo is missing or empty.
     */
    private void detectBooksData(List<WonderBook> allBooksList) {
        wonderBookList = new ArrayList<>();
        detectedFileList = new ArrayList<>();
        isSelectionEnable = false;
        totalFreeSize = 0d;
        File targetFolder =
                new File(mContext.getExternalFilesDir(null) + "/.BooksMojo/");
        // listFiles returns null when the folder cannot be listed, so both the null and the empty
        // result count as nothing downloaded.
        boolean isFileDownloaded = targetFolder.exists() && targetFolder.listFiles() != null && targetFolder.listFiles().length != 0;
        if (isFileDownloaded) {
            WonderBook localWonderBook = null;
            for (File folder : targetFolder.listFiles()) {
                try {
                    // Every entry at each of two nested levels is read, and the innermost
                    // folder's name is taken as the book ID.
                    for (File object : folder.listFiles()) {
                    if (object.listFiles() != null && object.listFiles().length != 0) {
                        for (File actualFile : object.listFiles()) {
                        if (allBookIds.contains(actualFile.getName())) {
                            localWonderBook = allBooksList.get(allBookIds.indexOf(actualFile.getName()));
                            double bookFilesSize = dirSize(actualFile);
                            // The same relative path under .Books2Mojo holds extra files for the
                            // book; it is listed for deletion only when it contains at least one
                            // byte.
                            File extraFile = new File(actualFile.getPath().replace("/.BooksMojo/", "/.Books2Mojo/"));
                            double extraFileSize = 0d;
                            if (extraFile.exists()) {
                                extraFileSize = dirSize(extraFile);
                                if (extraFileSize > 0) {
                                    detectedFileList.add(extraFile);
                                }
                            }
                            // A book folder with no bytes is skipped and adds no row, although its
                            // non-empty .Books2Mojo copy has already been added to
                            // detectedFileList.
                            if (bookFilesSize < 1) {
                                continue;
                            }
                            detectedFileList.add(actualFile);
                            // When a second folder maps to the same book, its bytes are added to
                            // the stored total: 4000 from the first folder plus 1000 from the next
                            // gives a listPrice of 5000.0.
                            if (!wonderBookList.contains(localWonderBook)) {
                                localWonderBook.setListPrice(String.valueOf(bookFilesSize + extraFileSize));
                                wonderBookList.add(localWonderBook);
                            } else {
                                localWonderBook = wonderBookList.get(wonderBookList.indexOf(localWonderBook));
                                localWonderBook.setListPrice(String.valueOf(Double.valueOf(localWonderBook.getListPrice())
                                        + (bookFilesSize + extraFileSize)));
                                wonderBookList.set(wonderBookList.indexOf(localWonderBook), localWonderBook);
                            }
                        }
                        }
                    }
                    }
                } catch (NullPointerException e) {
                    // Skip folders that are not laid out as expected
                }
            }
        } else {
            // Fallback when no book folders exist: each downloaded video is matched to its library
            // book through the video ID, which detectVideoData sets to the book ID.
            List<VideoDownload> videoDownloadedList = detectVideoData();
            if (videoDownloadedList == null || videoDownloadedList.isEmpty())
                return;
            for (int i = 0; i < videoDownloadedList.size(); i++) {
                WonderBook localWonderBook = allBooksList.get(allBookIds.indexOf(videoDownloadedList.get(i).getVideoId()));
                if (!wonderBookList.contains(localWonderBook)) {
                    // The book's listPrice is the video's byte count (localPath), and later videos
                    // of the same book are added to it.
                    localWonderBook.setListPrice(String.valueOf(videoDownloadedList.get(i).getLocalPath()));
                    wonderBookList.add(localWonderBook);
                } else {
                    localWonderBook = wonderBookList.get(wonderBookList.indexOf(localWonderBook));
                    localWonderBook.setListPrice(String.valueOf(Double.parseDouble(localWonderBook.getListPrice()) + Double.parseDouble(videoDownloadedList.get(i).getLocalPath())));
                    wonderBookList.set(wonderBookList.indexOf(localWonderBook), localWonderBook);
                }
            }
        }
    }

    /**
     * Scans the .Videos folder, drops files whose book is no longer in the user database or whose
     * expiry has passed, and returns one VideoDownload per remaining non-empty file. Video names
     * are split on underscores: the first part is the book ID and the third, without .mp4,
     * completes the videoDownload key.
     */
    private List<VideoDownload> detectVideoData() {
        totalFreeSize = 0d;
        detectedFileList = new ArrayList<>();
        downloadedVideoModelList = new ArrayList<>();
        File videoFolder = new File(getExternalFilesDir(null) + "/.Videos/");
        if (!videoFolder.exists() || videoFolder.listFiles() == null || videoFolder.listFiles().length == 0) {
            return downloadedVideoModelList;
        }
        LibraryDataSource libraryDataSource = new LibraryDataSource(ManageStorageActivity.this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        for (File videoFile : videoFolder.listFiles()) {
            if (videoFile == null) {
                continue;
            }
            VideoDownload videoDownload = new VideoDownload();
            String vName = videoFile.getName();
            String[] name = vName.split("_");
            // A null result means the user database has no row for this book ID, so the file and
            // its record are deleted.
            WonderBook book = getBookExpiry(name[0]);
            if (book == null) {
                videoFile.delete();
                libraryDataSource.close();
                libraryDataSource = new LibraryDataSource(ManageStorageActivity.this, "WonderLibraryUserDB");
                libraryDataSource.openDatabase();
                libraryDataSource.deleteGeneralData("videoDownload" + name[2].replace(".mp4", ""));

            } else {
                try {
                    // The book's ISBN field holds a JSON object whose expiryDate, when present,
                    // starts with a yyyy-MM-dd date; text after the first space is ignored.
                    JSONObject json = new JSONObject(book.getISBN());
                    String expiryDate = json.optString("expiryDate");
                    if (expiryDate != null && !expiryDate.isEmpty()) {
                        String[] date = expiryDate.split(" ");
                        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
                        LocalDate lastDate = dateTimeFormatter.parseLocalDate(date[0]);
                        LocalDate todayDate = new LocalDate();
                        // Fewer than one day left removes the video: an expiry of today gives 0
                        // and a past expiry gives a negative count. Books with no expiryDate never
                        // expire here.
                        if (Days.daysBetween(todayDate, lastDate).getDays() < 1) {
                            videoFile.delete();
                            libraryDataSource.deleteGeneralData("videoDownload" + name[2].replace(".mp4", ""));
                            continue;
                        }
                    }
                    // The stored record for the video is parsed as a ChapterElementsModel to fill
                    // the URL, file name and thumbnail.
                    String value = libraryDataSource.getGeneralData("videoDownload" + name[2].replace(".mp4", ""));
                    ChapterElementsModel chapterElementsModel = WSResponseParser.fromJson(value, ChapterElementsModel.class);
                    videoDownload.setVideoId(book.getID());
                    videoDownload.setTitle(book.getTitle());
                    videoDownload.setUrl(chapterElementsModel.getTopicName());
                    videoDownload.setFileName(chapterElementsModel.getResName());
                    videoDownload.setFilePath(videoFile.getName());
                    videoDownload.setThumbnail(chapterElementsModel.getVideoThumbnail());
                    String fileSize;
                    if (videoFile.exists()) {
                        // Only files with content are kept; localPath gets the raw byte count and
                        // subjectName the formatted size from fileSize.
                        if (videoFile.length() > 0) {
                            fileSize = String.valueOf(videoFile.length());
                            videoDownload.setLocalPath(fileSize);
                            videoDownload.setSubjectName(fileSize(fileSize));
                            detectedFileList.add(videoFile);
                            downloadedVideoModelList.add(videoDownload);
                        }
                    }

                } catch (JSONException exception) {
                    // A book whose ISBN field is not valid JSON is logged and its video is left on
                    // disk without a row.
                    Log.e("StorageUsage:", exception.getMessage());
                }
            }

        }
        libraryDataSource.close();
        return downloadedVideoModelList;
    }

    /**
     * Adds file lengths recursively through subfolders; a path that does not exist gives 0.
     */
    private long dirSize(File dir) {
        long size = 0;
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += dirSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Formats a byte count with at most two decimals, using strict greater-than tests: 1572864
     * gives 1.5 MB, 2048 gives 2 KB, and exactly 1024 stays 1024 B.
     */
    private String fileSize(String sizeStr) {
        DecimalFormat dec = new DecimalFormat("#.##");
        double size = Double.valueOf(sizeStr);
        if (size > 1024 * 1024)
            return dec.format(size / 1024 / 1024) + " MB";
        if (size > 1024)
            return dec.format(size / 1024) + " KB";
        return dec.format(size) + " B";
    }

    /**
     * Opens the user database just for one lookup and closes it again; the returned book is null
     * when the ID has no stored row.
     */
    private WonderBook getBookExpiry(String bookId) {
        LibraryDataSource libraryDataSource;
        libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        WonderBook localWonderBook = libraryDataSource.getUserBook(bookId);
        libraryDataSource.close();
        return localWonderBook;
    }

    /**
     * Shows the loader and asks LibraryRepository for the library; the success callback starts the
     * disk scan, and a failure only hides the loader and leaves the screen empty.
     */
    private void getLibraryBooks() {
        booksLoader.show();
        LibraryRepository libraryRepository = new LibraryRepository();
        libraryRepository.loadLibraryContent(false, new BookResultListener() {
            @Override
            public void onWSBookResultSuccess(List<WonderBook> allBooksList, int responseCode) {
                // A null list means there is nothing to scan, so the screen closes after a toast.
                if (allBooksList == null) {
                    Toast.makeText(ManageStorageActivity.this, R.string.storage_usage_empty, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Fresh copies replace earlier lists so that allBookIds indexes stay aligned with
                // allBooksList.
                ManageStorageActivity.this.allBooksList = new ArrayList<>();
                allBookIds = new ArrayList<>();
                for (WonderBook item : allBooksList)
                    allBookIds.add(item.getID());
                ManageStorageActivity.this.allBooksList.addAll(allBooksList);
                new ReadBooksData().execute(allBooksList);
            }

            @Override
            public void onWSBookResultFailed(String message, int responseCode) {
                Utils.showErrorToast(ManageStorageActivity.this, responseCode);
                booksLoader.hide();
            }
        });
    }

    /**
     * Sets up the toolbar, dialogs and list, attaches the row tap handler, chooses the header
     * style, then starts loading the library; it must run after the layout is set in
     * super.onCreate.
     */
    private void init() {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar is installed only when BaseActivity has not already provided an action bar.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar == null) {
                return;
            }
            actionBar.setTitle(R.string.manage_storage_usage);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        // The progress dialog is shown by the delete task and dismissed by setupBookListView.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.manage_storage_delete));
        booksLoader = findViewById(R.id.booksLoader);
        selectedBookList = new HashMap<>();
        storedBooksRecyclerView = findViewById(R.id.storedBooksRecyclerView);
        storedBooksRecyclerView.addOnItemTouchListener(new BookItemClickListener(ManageStorageActivity.this, (view, position) -> {
            // Taps only toggle rows while selection mode is on.
            if (!isSelectionEnable) return;
            AppCompatCheckBox checkBox = view.findViewById(R.id.bookCheckBox);
            // The row's listPrice is its byte total from the scan, so checking and unchecking keep
            // totalFreeSize equal to the sum of checked rows: checking 4000 and 2500 gives 6500,
            // and unchecking 4000 leaves 2500.
            String itemSize = wonderBookList.get(position).getListPrice();
            if (checkBox.isChecked()) {
                CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(ManageStorageActivity.this, R.color.white));
                checkBox.setChecked(false);
                totalFreeSize = totalFreeSize - Float.valueOf(itemSize);
                selectedBookList.remove(wonderBookList.get(position).getID());
            } else {
                CompoundButtonCompat.setButtonTintList(checkBox, ContextCompat.getColorStateList(ManageStorageActivity.this, R.color.colorAccent));
                checkBox.setChecked(true);
                totalFreeSize = totalFreeSize + Float.valueOf(itemSize);
                selectedBookList.put(wonderBookList.get(position).getID(), itemSize);
            }
        }));

        // With the new header the standard toolbar is hidden, and selection is driven by the
        // select and delete buttons instead of the menu item.
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);


        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.GONE);

            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }

        getLibraryBooks();
    }

    /**
     * Wires the custom header: title, back controls, status and navigation bar colours, and the
     * select and delete buttons. Any failure while finding views is caught and printed, leaving
     * the header partly set up.
     */
    private void setUpToolBar() {
        try {
            btnBack = findViewById(R.id.btnBack);
            pageTitle = findViewById(R.id.pageTitle);
            pageTitle.setText("Storage");
            seletBtn = findViewById(R.id.select_button);
            deleteBtn = findViewById(R.id.delete_button);
            newSeletDeleteLytWS = findViewById(R.id.select_delete_new_layout);
            slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
            slideIn = AnimationUtils.loadAnimation(this, R.anim.trans_right_out);

            // Bar colours can be set only on API 21 and above.
            if ((android.os.Build.VERSION.SDK_INT >= 21)) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));

            }

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                    finish();
                }
            });

            TextView backTextView = findViewById(R.id.textview_header_back);
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // The select and delete bar slides in 1200 ms after setup.
            new Handler().postDelayed(() -> {
                newSeletDeleteLytWS.setVisibility(View.VISIBLE);
                newSeletDeleteLytWS.startAnimation(slideOut);
            }, 1200);

            // Swaps the select button for the delete button, then turns on selection only if the
            // adapter exists; when the list has not loaded yet, or selection is already on, it
            // shows the wait toast instead.
            seletBtn.setOnClickListener(v -> {
                        seletBtn.startAnimation(slideIn);
                        seletBtn.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.VISIBLE);
                        deleteBtn.startAnimation(slideOut);
                        if (!isSelectionEnable) {
                            if (null != adapter) {
                                isSelectionEnable = true;
                                adapter.enableSelection(true);
                                return;
                            }
                        }
                Toast.makeText(this, "Please wait.", Toast.LENGTH_SHORT).show();
            });

            // Deletion always goes through the confirmation dialog, which handles an empty
            // selection itself.
            deleteBtn.setOnClickListener(v -> {
                confirmationDialog();
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new adapter for the latest scan, starts in non-selection mode with an empty
     * selection, and closes the progress dialog and loader that the load and delete paths opened.
     */
    private void setupBookListView() {
        adapter = new ManageStorageAdapter(wonderBookList, ManageStorageActivity.this, isSelectionEnable);
        storedBooksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        storedBooksRecyclerView.setAdapter(adapter);
        adapter.enableSelection(false);
        selectedBookList.clear();
        progressDialog.dismiss();
        booksLoader.hide();
    }

    /**
     * With selection on, the selection state is reset before the screen closes; both branches
     * finish the activity, and the new header also plays its slide-out transition.
     */
    @Override
    public void onBackPressed() {
        if (isSelectionEnable) {
            adapter.enableSelection(false);
            isSelectionEnable = false;
            totalFreeSize = 0d;
            selectionMenuItem.setIcon(0);
            selectedBookList.clear();
            if (showNewHeader) {
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } else {
                finish();
            }
        } else {
            if (showNewHeader) {
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            } else {
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * mContext must be set before init, because the scan reads the external files directory
     * through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ManageStorageActivity.this;
        init();
        new BottomNavigation(mContext, ManageStorageActivity.this, findViewById(R.id.bottom_navigation_tabLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.book_storage_menu, menu);
        // Kept so other paths can clear or swap this item's icon when selection changes.
        selectionMenuItem = menu.findItem(R.id.selectionOption);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // The first tap turns on selection and swaps the icon for a tinted delete icon; a tap
            // while selection is on opens the delete confirmation.
            case R.id.selectionOption:
                if (adapter == null) return true;
                if (!isSelectionEnable) {
                    isSelectionEnable = true;
                    adapter.enableSelection(true);
                    // change the icon to delete icon
                    Drawable deleteIcon = DrawableCompat.wrap(ResourcesCompat.getDrawable(this.getResources(), android.R.drawable.ic_menu_delete, null));
                    DrawableCompat.setTint(deleteIcon, getResources().getColor(R.color.colorActionBarText));
                    selectionMenuItem.setIcon(deleteIcon);
                } else {
                    // delete the selected items
                    confirmationDialog();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns touches on the RecyclerView into row taps for the given listener.
     */
    private static class BookItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private final OnItemClickListener mListener;

        GestureDetector mGestureDetector;

        BookItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only on a single tap-up, so scrolls and flings never count
            // as item taps.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Only a touch over a row child that completes a single tap reaches the listener.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves every touch with the RecyclerView, so scrolling and the row's
            // own views still receive events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
            //Not used in this
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /**
     * Runs detectBooksData off the UI thread, then shows the rows or closes the screen on the UI
     * thread.
     */
    private class ReadBooksData extends AsyncTask<List<WonderBook>, Void, Void> {

        @SafeVarargs
        @Override
        protected final Void doInBackground(List<WonderBook>... lists) {
            // The first list passed to execute is the full library; the scan reads the shared
            // allBookIds alongside it.
            detectBooksData(lists[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // After every scan, including the one after a deletion, the new header goes back to
            // showing the select button.
            if(showNewHeader) {
                deleteBtn.startAnimation(slideIn);
                seletBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.GONE);
                seletBtn.startAnimation(slideOut);
            }

            // With nothing on disk the screen closes; the new-header path waits 1000 ms and then
            // plays the slide transition.
            if (wonderBookList.isEmpty()) {
                Toast.makeText(ManageStorageActivity.this, "App storage is empty.", Toast.LENGTH_SHORT).show();
                if (showNewHeader) {
                    new Handler().postDelayed(() -> {
                        finish();
                        if (showNewHeader) {
                            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        }
                    }, 1000);
                } else {
                    finish();
                }

            } else {
                setupBookListView();
            }
        }
    }

    /**
     * Shows the progress dialog, deletes the selected data in the background, then rescans so the
     * list shows what remains.
     */
    private class DeleteBooksTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            deleteBooksData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The rescan reuses the library list from getLibraryBooks instead of reloading it.
            new ReadBooksData().execute(allBooksList);
        }
    }
}
