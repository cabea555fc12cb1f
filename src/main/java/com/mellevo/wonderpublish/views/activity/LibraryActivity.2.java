package com.mellevo.wonderpublish.views.activity;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.callbacks.BookResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.PackageBookIdsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.EbookContentAdapter;
import com.mellevo.wonderpublish.views.adapters.LibraryRecentReadAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity
        implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener,  TestGeneratorFragment.OnFragmentInteractionListener,
        TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
        TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

    private LibraryFragment mLibraryFragment;
    private TestGenBooksFragment mTestGenBooksFrag;
    private TestGenChapterFragment mTestGenChapterFrag;
    private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
    private TestGenNumqsFragment mTestGenNumqsFrag;
    private List<WonderBook> mLibraryBookList = new ArrayList<>();

    private RecyclerView EbookRecyclerView;
    private EbookContentAdapter mEbbokAdapter;
    private LibraryRecentReadAdapter libraryRecentReadAdapter;
    RelativeLayout Emptylayout;
    private BottomSheetBehavior testGenBooksBottomSheetBehavior;
    private RelativeLayout layoutRecentReads, layoutMoreBooks;
    private RecyclerView recentReadRecyclerView;
    private boolean isInstituteActive = false;
    List<String> notificationStrings;
    private final List<PackageBookIdsModel> packageBookOnlyIdsList = new ArrayList<>();
    WonderPrefs sharedPrefs;
    private List<WonderBook> wonderBookList;
    private CustomFragmentAdapter adapter;
    private List<File> detectedFileList;
    private WonderBook selectedBook;

    private static WonderBookProgress lastReadBook;

    private void checkPackageBookAndBookPrice(String getPackageBook, WonderBook wonderBook, boolean isNoOrInstituteActive, List<WonderBook> packageBookList) {
        try {
            // When this flag is false, no sheet is shown and the price lookup runs instead.
            if (isNoOrInstituteActive) {
                String url = "";
                try {
                    url = ApiEndpoints.BOOK_COVER_URL + "&fileName=" + wonderBook.getDisplayImage() + "&id=" + wonderBook.getID();
                    // The ISBN field is read as a JSON object here. If it does not parse, the
                    // catch below still opens the sheet, using the unmodified package list and
                    // whatever url was built before the failure.
                    JSONObject jsonObject = new JSONObject(wonderBook.getISBN());
                    String showInLibrary = jsonObject.optString("showInLibrary");
                    List<WonderBook> newPackageBookList = new ArrayList<>();
                    if (showInLibrary.contains("Yes")) {
                        // Builds a list one longer than packageBookList with the parent book at
                        // index 0, so the sheet shows the parent first when its ISBN JSON has
                        // showInLibrary containing "Yes". Example: two package books give a
                        // three-item list of parent, first, second.
                        for (int i = 0; i <= packageBookList.size(); i++) {
                            if (i == 0) {

                                newPackageBookList.add(i, wonderBook);
                            } else {
                                newPackageBookList.add(i, packageBookList.get(i - 1));
                            }
                        }
                        showBottomSheetDialog(newPackageBookList, wonderBook.getTitle(), url);
                    } else {
                        showBottomSheetDialog(packageBookList, wonderBook.getTitle(), url);
                    }

                } catch (Exception e) {
                    showBottomSheetDialog(packageBookList, wonderBook.getTitle(), url);
                    e.printStackTrace();
                }

            } else {
                getBookDetailsForPrice(wonderBook.getID(), wonderBook);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns true only when a stored last-read entry parses and is not yet marked updated. On a
     * parse error, it returns false, and the static lastReadBook may keep an older value.
     */
    private boolean checkPendingLastReadUpdate() {
        boolean ret = false;
        if (sharedPrefs.getLastReadBook() != null) {
            Gson gson =
                    new GsonBuilder().c().b();
            try {
                lastReadBook = gson.fromJson(sharedPrefs.getLastReadBook(), WonderBookProgress.class);

                if (lastReadBook != null) {

                    ret = !lastReadBook.isUpdated();
                }
            } catch (NumberFormatException e) {

            } catch (JsonSyntaxException e) {

            } catch (IllegalStateException e) {

            }

        }

        return ret;
    }

    private void closeSingleChapTestGen() {
        // The body runs when the behavior is null or the sheet is not hidden. In the null case,
        // the state call on the next lines is made on a null reference.
        if (testGenBooksBottomSheetBehavior == null || testGenBooksBottomSheetBehavior.L() != BottomSheetBehavior.STATE_HIDDEN) {

            mTestGenNumqsFrag.clearErrorMsg();
            testGenBooksBottomSheetBehavior.T(BottomSheetBehavior.STATE_COLLAPSED);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.m();

            fragmentTransaction.p(mTestGenBooksFrag);
            fragmentTransaction.p(mTestGenChapterFrag);
            fragmentTransaction.p(mTestGenMCQTypeFrag);

            fragmentTransaction.i();
            // Runs the pending transaction now, so the fragments are gone before the adapter drops
            // them and before the fields are cleared.
            fragmentManager.X0();

            adapter.removeFragment(mTestGenBooksFrag, "");
            adapter.removeFragment(mTestGenChapterFrag, "");
            adapter.removeFragment(mTestGenMCQTypeFrag, "");
            adapter.removeFragment(mTestGenNumqsFrag, "");
            // The fields are cleared only after the transaction and the adapter removals, because
            // both of those steps need the instances.
            mTestGenBooksFrag = null;
            mTestGenChapterFrag = null;
            mTestGenMCQTypeFrag = null;
            mTestGenNumqsFrag = null;
            adapter.notifyDataSetChanged();
        }
    }

    private void deleteBooksData() {
        try {
            LibraryDataSource datasource = new LibraryDataSource(this, "WonderLibraryUserDB");
            File oldDir = new File(this.getExternalFilesDir(null) + "/.Videos/");
            if (oldDir != null && oldDir.exists()) {
                // The filter is used only for its side effect in acceptBookVideoFile. The array it
                // returns is discarded.
                oldDir.listFiles((dir, name) -> acceptBookVideoFile(dir, name));
            }
            datasource.open();
            // Relies on detectedFileList already having been filled by detectBooksData. The
            // database rows are removed only after the files, and an exception stops the later
            // steps.
            for (File detectedFile : detectedFileList) {
                deleteChildRecursive(detectedFile);
                // Each detected path under .Books2Mojo has a matching path under .BooksMojo, and
                // both are deleted.
                File newDir = new File(detectedFile.getAbsolutePath().replace("/.Books2Mojo/", "/.BooksMojo/"));
                if (newDir != null && newDir.exists()) {
                    deleteChildRecursive(newDir);
                }
            }
            datasource.deleteBooks(Arrays.asList(selectedBook.getID()));
            datasource.deleteBookData(selectedBook.getID());
            datasource.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteChildRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                // Each child is deleted before recursing. A non-empty directory fails that delete,
                // and the recursive call then removes its contents and the directory itself.
                for (File child : fileOrDirectory.listFiles()){
                    child.delete();
                    deleteChildRecursive(child);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void detectBooksData(List<WonderBook> wonderBooks) {
        try {
            wonderBookList = new ArrayList<>();
            detectedFileList = new ArrayList<>();
            File oldDir = new File(this.getExternalFilesDir(null) + "/.Books2Mojo/");
            boolean detectedFlag = false;
            if(oldDir != null && oldDir.exists() && oldDir.listFiles() != null && oldDir.listFiles().length != 0) {
                detectedFlag = true;
            }
            if(!detectedFlag) {
                return;
            }

            File[] oldFileArray = oldDir.listFiles();
            for(File folder : oldFileArray) {
                // Assumes the layout .Books2Mojo/<folder>/<isbn>/<id>, taking only the first entry
                // at each level.
                File isbnFolder = folder.listFiles()[0];
                if (isbnFolder != null && isbnFolder.listFiles() != null && isbnFolder.listFiles().length != 0) {
                    File idFolder = isbnFolder.listFiles()[0];
                    // Only the first book in wonderBooks is matched against the id folder's name,
                    // using a substring test on its ID.
                    if (wonderBooks.get(0).getID().contains(idFolder.getName())) {
                        WonderBook wonderBook = wonderBooks.get(0);
                        // Sizes are byte counts from dirSize. The .BooksMojo copy is added to
                        // detectedFileList whenever it is non-empty, even if the default folder is
                        // then skipped for being empty.
                        double defaultSize = dirSize(idFolder), mojoBookSize = 0.0;
                        File newDir = new File(idFolder.getPath().replace("/.Books2Mojo/", "/.BooksMojo/"));
                        if (newDir != null && newDir.exists()) {
                            mojoBookSize = dirSize(newDir);
                            if (mojoBookSize > 0) {
                                detectedFileList.add(newDir);
                            }
                        }
                        if(defaultSize < 1) {
                            continue;
                        }
                        detectedFileList.add(idFolder);
                        if(!wonderBookList.contains(wonderBook)) {
                            // The list price field is reused to hold the total size on disk in
                            // bytes. Example: 1000 bytes in the default folder plus 500 bytes in
                            // the mojo copy gives "1500.0".
                            wonderBook.setListPrice(String.valueOf(defaultSize + mojoBookSize));
                            wonderBookList.add(wonderBook);
                        } else {
                            WonderBook oldBookValue = wonderBookList.get(wonderBookList.indexOf(wonderBook));
                            // When a book is seen again, its earlier total is parsed back from the
                            // string and the new sizes are added to it.
                            double oldSize = Double.valueOf(oldBookValue.getListPrice());
                            oldSize += (defaultSize + mojoBookSize);
                            oldBookValue.setListPrice(String.valueOf(oldSize));
                            wonderBookList.set(wonderBookList.indexOf(wonderBook), oldBookValue);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long dirSize(File dir) {

        long result = 0;
        if(dir.exists()) {
            File[] fileList = dir.listFiles();
            // listFiles returns null for a path that is not a readable directory, which would
            // throw here.
            for(int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
        }
        return result; // return the file size
    }

    private void displayBookList() {
        try {
            final WonderPublishApplication application = WonderPublishApplication.getInstance();
            if (mLibraryBookList == null) {
                mLibraryBookList = new ArrayList<>();
            }
            // The list is rebuilt from slot zero on every call, so state from a previous display
            // is not kept.
            mLibraryBookList.clear();

            WonderQuizFinder libraryQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (libraryQuizFinder != null && libraryQuizFinder.getBooks() != null) {
                mLibraryBookList.addAll(libraryQuizFinder.getBooks());
            }

            List<WonderBook> bookModelList = new ArrayList<>(mLibraryBookList);
            // With no books, the empty state is shown, the library-has-books pref is set to false,
            // and the recent-reads layout is hidden.
            if (mLibraryBookList == null || mLibraryBookList.size() <= 0) {
                Emptylayout.setVisibility(View.VISIBLE);
                EbookRecyclerView.setVisibility(View.GONE);
                layoutRecentReads.setVisibility(View.GONE);
                layoutMoreBooks.setVisibility(View.GONE);
                if (sharedPrefs != null) {
                    sharedPrefs.setLibraryHasBooks(false);
                }
                return;
            } else {
                Emptylayout.setVisibility(View.GONE);
                EbookRecyclerView.setVisibility(View.VISIBLE);
                layoutMoreBooks.setVisibility(View.VISIBLE);
            }

            // Ensure no duplicate books exist in mLibraryBookList
            List<WonderBook> uniqueBooks = new ArrayList<>();
            Set<String> bookIds = new HashSet<>();
            for (WonderBook book : mLibraryBookList) {
                // Books with a non-empty test start date are left out. The first occurrence of
                // each ID wins.
                if ((book.getTestStartDate() == null || book.getTestStartDate().isEmpty()) && !bookIds.contains(book.getID())) {
                    bookIds.add(book.getID());
                    uniqueBooks.add(book);
                }
            }
            mLibraryBookList = uniqueBooks;


            // Three grid columns on tablets and two on other devices.
            if(getResources().getBoolean(R.bool.isTablet)) {
                EbookRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            } else {
                EbookRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            }
            recentReadRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recentReadRecyclerView.setHasFixedSize(true);

            LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
            libraryDataSource.open();
            // The notification list is read once and shared by both adapters.
            notificationStrings = libraryDataSource.getNotificationList("dataUpdated_Library_", "", "");
            libraryDataSource.close();
            mEbbokAdapter = new EbookContentAdapter(this, this, notificationStrings);
            libraryRecentReadAdapter = new LibraryRecentReadAdapter(this, this, notificationStrings);
            if (isInstituteActive) {
                //Do Nothing when Institute is Active
            } else {
                packageBookOnlyIdsList.clear();
                for (int i = 0; i < mLibraryBookList.size(); i++) {
                    try {
                        String packageBookId = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("packageBookId");
                        String packageBookIds = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("packageBookIds");
                        String showInLibrary = new JSONObject(mLibraryBookList.get(i).getISBN()).optString("showInLibrary");
                        String bookId = mLibraryBookList.get(i).getID();

                        WonderPublishApplication application1 = WonderPublishApplication.getInstance();
                        // Writes the same finder back into slot zero and reads it again.
                        // libraryQuizFinder1 is therefore the object that was just stored.
                        application1.setSlotData(libraryQuizFinder, WonderPublishApplication.SLOT_ZERO);
                        WonderQuizFinder libraryQuizFinder1 = application1.getSlotData(WonderPublishApplication.SLOT_ZERO);

                        List<WonderBook> packageBooks = new ArrayList<>();
                        // A comma in packageBookIds means several ids, and each one is trimmed
                        // before lookup.
                        if (packageBookIds != null && !packageBookIds.isEmpty() && packageBookIds.contains(",")) {
                            // When the parent has showInLibrary "Yes", it stays in the list. Its
                            // children that also have "Yes" are attached as its package books, and
                            // every id is recorded in packageBookOnlyIdsList.
                            if (showInLibrary.equalsIgnoreCase("Yes")) {
                                String bookIdsString = packageBookIds;
                                List<String> bookIdsList = Arrays.asList(bookIdsString.split(","));
                                WonderBook wonderBook = null;
                                List<WonderBook> newWonderBookList = new ArrayList<>();

                                for (int j = 0; j < bookIdsList.size(); j++) {
                                    if (libraryQuizFinder1 != null) {
                                        wonderBook = libraryQuizFinder1.findBook(bookIdsList.get(j).trim());
                                        String finalShowInLib = "No";
                                        // findBook may return null for an unknown id. That makes
                                        // this line throw, and the catch below then abandons the
                                        // rest of this parent.
                                        if (new JSONObject(wonderBook.getISBN()).has("showInLibrary") && new JSONObject(wonderBook.getISBN()).optString("showInLibrary").equalsIgnoreCase("Yes")) {
                                            finalShowInLib = "Yes";
                                        }

                                        if (finalShowInLib.equalsIgnoreCase("Yes")) {
                                            newWonderBookList.add(wonderBook);
                                        }
                                    }
                                    PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                    packageBookIdsModel.setPackageBookId(bookIdsList.get(j));
                                    packageBookOnlyIdsList.add(packageBookIdsModel);
                                }
                                mLibraryBookList.get(i).setPackageBook(newWonderBookList);
                            } else {
                                String bookIdsString = packageBookIds;
                                List<String> bookIdsList = Arrays.asList(bookIdsString.split(","));
                                WonderBook wonderBook = null;
                                List<WonderBook> newPackageBookIdsList = new ArrayList<>();
                                for (int j = 0; j < bookIdsList.size(); j++) {
                                    if (libraryQuizFinder1 != null) {
                                        wonderBook = libraryQuizFinder1.findBook(bookIdsList.get(j).trim());
                                        String finalShowInLib = "No";
                                        if (new JSONObject(wonderBook.getISBN()).has("showInLibrary") && new JSONObject(wonderBook.getISBN()).optString("showInLibrary").equalsIgnoreCase("Yes")) {
                                            finalShowInLib = "Yes";
                                        }

                                        if (finalShowInLib.equalsIgnoreCase("Yes")) {
                                            // When the parent is hidden, its visible children are
                                            // appended to the end of the list being iterated and
                                            // the parent is removed. Because removal shifts later
                                            // items down one index while i still advances, the
                                            // item that moves into slot i is not visited in this
                                            // pass. Appended children are visited later.
                                            mLibraryBookList.add(wonderBook);
                                        }
                                    }
                                }
                                mLibraryBookList.remove(i);
                            }
                        } else if (packageBookIds != null && !packageBookIds.isEmpty() && !packageBookIds.contains(",")) {
                            // With a single id and a visible parent, the child is attached only if
                            // it is itself visible, but the id is always recorded.
                            if (showInLibrary.equalsIgnoreCase("Yes")) {
                                String bookIdsString = packageBookIds;
                                String bookIdsList = bookIdsString;
                                WonderBook wonderBook = null;
                                List<WonderBook> newPackageBooksList = new ArrayList<>();
                                if (libraryQuizFinder1 != null) {
                                    wonderBook = libraryQuizFinder1.findBook(bookIdsList);
                                    String finalShowInLib = "No";
                                    if (new JSONObject(wonderBook.getISBN()).has("showInLibrary") && new JSONObject(wonderBook.getISBN()).optString("showInLibrary").equalsIgnoreCase("Yes")) {
                                        finalShowInLib = "Yes";
                                    }
                                    if (finalShowInLib.equalsIgnoreCase("Yes")) {
                                        this.mLibraryBookList.get(i).setPackageBook(Collections.singletonList(wonderBook));
                                    }
                                }
                                PackageBookIdsModel packageBookIdsModel = new PackageBookIdsModel();
                                packageBookIdsModel.setPackageBookId(packageBookIds);
                                packageBookOnlyIdsList.add(packageBookIdsModel);
                            } else {
                                String bookIdsString = packageBookIds;
                                String bookIdsList = bookIdsString;
                                WonderBook wonderBook = null;
                                List<WonderBook> newPackageBookIdsList = new ArrayList<>();
                                if (libraryQuizFinder1 != null) {
                                    wonderBook = libraryQuizFinder1.findBook(bookIdsList);

                                    String finalShowInLib = "No";
                                    if (new JSONObject(wonderBook.getISBN()).has("showInLibrary") && new JSONObject(wonderBook.getISBN()).optString("showInLibrary").equalsIgnoreCase("Yes")) {
                                        finalShowInLib = "Yes";
                                    }

                                    if (finalShowInLib.equalsIgnoreCase("Yes")) {
                                        mLibraryBookList.add(wonderBook);
                                    }
                                }
                                mLibraryBookList.remove(i);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Final check to ensure no duplicates are added to mLibraryBookList
            Set<WonderBook> finalBookSet = new HashSet<>();
            finalBookSet.addAll(mLibraryBookList);
            mLibraryBookList.clear();
            mLibraryBookList.addAll(finalBookSet);

            mEbbokAdapter.setBooks(mLibraryBookList, false);
            EbookRecyclerView.setAdapter(mEbbokAdapter);

            if (sharedPrefs != null) {
                sharedPrefs.setLibraryHasBooks(true);
            }
            // onBookListDisplayed runs 1.5 s after the list is set, on the thread that created
            // this Handler.
            new Handler().postDelayed(this::onBookListDisplayed, 1500);

        } catch (Exception e) {
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

    private void displayLibraryBookList() {
        final WonderPublishApplication application = WonderPublishApplication.getInstance();
        if (mLibraryBookList == null) {
            mLibraryBookList = new ArrayList<>();
        }
        mLibraryBookList.clear();

        WonderQuizFinder libraryQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        if (libraryQuizFinder != null && libraryQuizFinder.getBooks() != null) {
            mLibraryBookList.addAll(libraryQuizFinder.getBooks());
        }

        List<WonderBook> bookModelList = new ArrayList<>(mLibraryBookList);
        // Unlike displayBookList, this passes the raw slot-zero books on with no dedup or package
        // handling.
        mLibraryFragment.onRequestResponse(bookModelList);
    }

    private void getBookContent(boolean refreshSubs) {
        try {
            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.loadLibraryContent(refreshSubs, new BookResultListener() {
                @Override
                public void onWSBookResultFailed(String errorMessage, int errorCode) {
                    // On failure, the empty state is shown but the recent and more-books layouts
                    // are not touched.
                    Utils.showErrorToast(LibraryActivity.this, errorCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    EbookRecyclerView.setVisibility(View.GONE);
                    showHideLoader(false);
                }

                @Override
                public void onWSBookResultSuccess(List<WonderBook> bookList, int resultCode) {
                    // A successful load replaces slot zero before displayBookList reads it, so the
                    // order of these two calls matters.
                    WonderQuizFinder mFinder = new WonderQuizFinder(bookList);
                    WonderPublishApplication.getInstance().setSlotData(mFinder, WonderPublishApplication.SLOT_ZERO);
                    displayBookList();
                    showHideLoader(false);
                }
            });
        } catch (Exception e) {
            Log.e("LibraryActivity", "getBookContent", e);
        }
    }

}
