package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderOption;
import com.android.wslibrary.processing.NetworkChecker;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.InstitutePaidBookAdapter;
import com.mellevo.wonderpublish.views.adapters.MyContentAdapter;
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
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener, UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

    private List<WonderBook> mLibraryBookList = new ArrayList<>();
     List<String> notificationStrings;
    private CustomFragmentAdapter adapter;
    private MyContentAdapter mMycontentAdapter;
    private RelativeLayout layoutMoreBooks, layoutRecentReads;
    RelativeLayout Emptylayout;
     private String publicIpAddress = "";
    private LinearLayout layoutCheckQueue;
     private TextView textViewAllBook;
     private View viewLine;
    private boolean isInstituteActive = false;
    private final List<WonderOption> instituteSpinnerList = new ArrayList<>();
    private final List<WonderOption> instituteSpinnerListMany = new ArrayList<>();
    private String InstitutionID;
    private ArrayAdapter instituteAdapter;
    private ArrayAdapter sortAdapter;
    private AppCompatSpinner instituteSpinner;
    AppCompatSpinner sortSpinner;
    private ProgressBar loadingPB;
    private int loadPageNo = 1;
    private boolean isLoadMoreBook = true;

    private int loadPageNoPaid = 1;
    private boolean isAllPaidBookLoaded = false;
    private boolean isPaidBookTabActive = false;
    private boolean isFreeBookTabActive = false;
    private InstitutePaidBookAdapter institutePaidBookAdapter;
     private RecyclerView recyclerViewPaidBook;
    private final List<WonderBook> institutePaidBookList = new ArrayList<>();

    private void getInstituteFroUser() {
        try {
            showHideLoader(true);
            LibraryRepository repository = new LibraryRepository();
            repository.fetchIpAccess(publicIpAddress, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int statusCode) {
                    // A failed lookup hides the institute controls and shows the empty view in
                    // their place.
                    Utils.showErrorToast(LibraryActivity.this, statusCode);
                    instituteSpinner.setVisibility(View.GONE);
                    viewLine.setVisibility(View.GONE);
                    layoutCheckQueue.setVisibility(View.GONE);
                   Emptylayout.setVisibility(View.VISIBLE);
                    showHideLoader(false);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    showHideLoader(false);
                    try {
                        // An empty response or the "Nothing present" marker means the user has no
                        // institute, so the selector and queue controls stay hidden.
                        if (response.length() == 0 || response.optString("institutes").equalsIgnoreCase("Nothing present")) {
                            instituteSpinner.setVisibility(View.GONE);
                            viewLine.setVisibility(View.GONE);
                            layoutCheckQueue.setVisibility(View.GONE);
                        } else {
                            instituteSpinner.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.GONE);
                            // The queue and all-books controls show only after a paid list has
                            // been requested (isInstituteActive).
                            if (isInstituteActive) {
                                layoutCheckQueue.setVisibility(View.VISIBLE);
                                textViewAllBook.setVisibility(View.VISIBLE);
                            } else {
                                layoutCheckQueue.setVisibility(View.GONE);
                                textViewAllBook.setVisibility(View.GONE);
                            }
                            JSONArray ar = ServerResponseProcessingEngine.getJsonArray(response, "institutes");
                            if (ar != null && ar.length() > 0) {
                                // index 0 is the "Select Class" placeholder, the rest map to ar[i - 1]
                                for (int i = 0; i <= ar.length(); i++) {
                                    WonderOption option = new WonderOption();
                                    if (i == 0) {
                                        option.setId("0");
                                        option.setDescription("0");
                                        option.setName("Select Class");
                                        option.setImage("");
                                        option.setSubject("");
                                    } else {
                                        JSONObject jo = ar.optJSONObject(i - 1);
                                        // Only institutes whose id matches InstitutionID get their
                                        // fields copied. Any other entry keeps a null description
                                        // and is dropped by the check below, so the list ends up
                                        // holding the placeholder plus the matching batches only.
                                        if (InstitutionID.equalsIgnoreCase(jo.optString("id"))) {
                                            option.setId(jo.optString("batchId")); //batchId
                                            option.setDescription(jo.optString("id"));
                                            option.setName(jo.optString("name"));
                                            option.setImage(jo.optString("batchName")); //batchName
                                            option.setSubject(jo.optString("fullLibraryView"));//fullLibraryView
                                        }
                                    }
                                    if (option.getDescription() != null) {
                                        instituteSpinnerList.add(option);
                                    }

                                }

                                // With more than two entries (the placeholder plus at least two
                                // batches), the list is filtered again. Only batches for this
                                // institute that either have fullLibraryView "true" or a batchName
                                // other than "Default" are kept.
                                if (instituteSpinnerList.size() > 2) {
                                    instituteSpinnerListMany.clear();
                                    // The loop runs to size inclusive because index 0 is the new
                                    // placeholder and every later index i reads source entry i -
                                    // 1.
                                    for (int i = 0; i <= instituteSpinnerList.size(); i++) {
                                        WonderOption option = new WonderOption();
                                        if (i == 0) {
                                            option.setId("0");
                                            option.setDescription("0");
                                            option.setName("Select Class");
                                            option.setImage("");
                                            option.setSubject("");
                                        } else {
                                            if (InstitutionID.equalsIgnoreCase(instituteSpinnerList.get(i - 1).getDescription()) && instituteSpinnerList.get(i - 1).getSubject().equalsIgnoreCase("true")) {
                                                option.setId(instituteSpinnerList.get(i - 1).getId());
                                                option.setDescription(instituteSpinnerList.get(i - 1).getDescription());
                                                option.setName(instituteSpinnerList.get(i - 1).getName());
                                                option.setImage(instituteSpinnerList.get(i - 1).getImage());
                                                option.setSubject(instituteSpinnerList.get(i - 1).getSubject());
                                            } else if (InstitutionID.equalsIgnoreCase(instituteSpinnerList.get(i - 1).getDescription()) && !instituteSpinnerList.get(i - 1).getImage().equalsIgnoreCase("Default")) {
                                                option.setId(instituteSpinnerList.get(i - 1).getId());
                                                option.setDescription(instituteSpinnerList.get(i - 1).getDescription());
                                                option.setName(instituteSpinnerList.get(i - 1).getName());
                                                option.setImage(instituteSpinnerList.get(i - 1).getImage());
                                                option.setSubject(instituteSpinnerList.get(i - 1).getSubject());
                                            }
                                        }
                                        // Entries that matched neither rule keep a null
                                        // description and are left out of the spinner.
                                        if (option.getDescription() != null) {
                                            instituteSpinnerListMany.add(option);
                                        }
                                    }
                                    instituteAdapter = new ArrayAdapter<>(LibraryActivity.this, android.R.layout.simple_spinner_dropdown_item, instituteSpinnerListMany);
                                    instituteSpinner.setAdapter(instituteAdapter);
                                    DisplayInstitute();
                                } else {
                                    instituteAdapter = new ArrayAdapter<>(LibraryActivity.this, android.R.layout.simple_spinner_dropdown_item, instituteSpinnerList);
                                    instituteSpinner.setAdapter(instituteAdapter);
                                    DisplayInstitute();


                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception ex) {
            // This catch only covers errors raised while starting the request. Errors inside the
            // callbacks are handled there.
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", ex);
        }
    }


    /**
     * Returns the index of the first book whose id matches, ignoring case. When nothing matches it
     * returns 0, which looks the same as a match on the first book.
     */
    private int getNotesIndex(String stringToCheck) {
        int pos = 0;
        for (int i = 0; i < mLibraryBookList.size(); i++) {
            if (mLibraryBookList.get(i).getID().equalsIgnoreCase(stringToCheck)) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    private void getPaidBookList(String description) {
        try {
            // Calling this marks the institute view active, which is what later shows the queue
            // and all-books controls in getInstituteFroUser.
            isInstituteActive = true;
            List<String> sortPresent = Arrays.asList("Sort by", "A - Z(Title)", "Z - A(Title)");
            sortAdapter = new ArrayAdapter<>(LibraryActivity.this, android.R.layout.simple_spinner_dropdown_item, sortPresent);
            sortSpinner.setAdapter(sortAdapter);

            loadingPB.setVisibility(View.VISIBLE);
            showHideLoader(true);
            LibraryRepository repository = new LibraryRepository();
            // The paid and free tab flags are kept mutually exclusive here, so paging code can
            // tell which list to extend.
            isPaidBookTabActive = true;
            isFreeBookTabActive = false;
            // The page number is sent as text, and "paid" selects the book type on the server.
            repository.fetchBatchPageByType(description, String.valueOf(loadPageNoPaid), "paid", new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int statusCode) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    Utils.showErrorToast(LibraryActivity.this, statusCode);
                    Emptylayout.setVisibility(View.VISIBLE);
                    recyclerViewPaidBook.setVisibility(View.GONE);
                    layoutRecentReads.setVisibility(View.GONE);
                    layoutMoreBooks.setVisibility(View.GONE);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {
                    loadingPB.setVisibility(View.GONE);
                    showHideLoader(false);
                    try {
                        // Any status containing "OK" is treated as success.
                        if (response.optString("status").contains("OK")) {
                            String result = response.optString("books");
                            JSONArray jsonArray = new JSONArray(result);
                            // The first page replaces the whole paid list. Every later page adds
                            // its books to the end, so loadPageNoPaid must be reset to 1 before a
                            // fresh search.
                            if (loadPageNoPaid==1) {
                                institutePaidBookList.clear();
                            }
                            if (jsonArray.length() > 0 && !jsonArray.equals("[]")) {
                                Emptylayout.setVisibility(View.GONE);
                                recyclerViewPaidBook.setVisibility(View.VISIBLE);
                                // A page with fewer than 29 books counts as the last page. For
                                // example, 29 rows leave more pages possible, while 28 rows stop
                                // further paid loads.
                                if(jsonArray.length()<29){
                                    isAllPaidBookLoaded=true;
                                }else{
                                    isAllPaidBookLoaded=false;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String bookid = jsonObject.optString("id");
                                    String name = jsonObject.optString("title");
                                    String publisher = jsonObject.optString("publisher");
                                    WonderBook libmd = new WonderBook(bookid, name, publisher);
                                    libmd.setDisplayImage(jsonObject.optString("coverImage"));
                                    libmd.setBatchId(jsonObject.optString("batchId"));
                                    libmd.setInstituteId(jsonObject.optString("instituteId"));
                                    libmd.setPrice(jsonObject.optString("price"));
                                    libmd.setBookType(jsonObject.optString("bookType"));
                                    libmd.setCurrentlyReading(false);
                                    institutePaidBookList.add(libmd);
                                }
                                // The layout manager and adapter are set up only once. The
                                // notification ids are read from the local database at that point
                                // and are not reloaded for later pages.
                                if (institutePaidBookAdapter == null || recyclerViewPaidBook == null) {
                                    // Tablets show three columns and phones show two.
                                    if (getResources().getBoolean(R.bool.isTablet)) {
                                        recyclerViewPaidBook.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 3));
                                    } else {
                                        recyclerViewPaidBook.setLayoutManager(new GridLayoutManager(LibraryActivity.this, 2));
                                    }
                                    // The database is opened just long enough to read the ids and
                                    // is closed before the adapter is built.
                                    LibraryDataSource libraryDataSource = new LibraryDataSource(LibraryActivity.this, "WonderLibraryUserDB");
                                    libraryDataSource.openDatabase();
                                    notificationStrings = libraryDataSource.findDataIds("dataUpdated_Library_", "", "");
                                    libraryDataSource.close();
                                    institutePaidBookAdapter = new InstitutePaidBookAdapter(LibraryActivity.this, LibraryActivity.this, notificationStrings);
                                }
                                // The adapter receives the full accumulated list each time, not
                                // just the new page, and is then fully redrawn.
                                institutePaidBookAdapter.setBooks(institutePaidBookList,true);
                                recyclerViewPaidBook.setAdapter(institutePaidBookAdapter);
                                institutePaidBookAdapter.notifyDataSetChanged();
                                recyclerViewPaidBook.setVisibility(View.VISIBLE);
                                layoutMoreBooks.setVisibility(View.VISIBLE);
                                Emptylayout.setVisibility(View.GONE);
                                layoutCheckQueue.setVisibility(View.GONE);
                                textViewAllBook.setVisibility(View.GONE);



                            } else {
                                // An empty page on success ends paid paging and shows the empty
                                // view.
                                isAllPaidBookLoaded=true;
                                Emptylayout.setVisibility(View.VISIBLE);
                                recyclerViewPaidBook.setVisibility(View.GONE);

                            }

                        } else {
                            if (loadPageNo != 1) {
                                isLoadMoreBook = false;
                            } else {
                                Emptylayout.setVisibility(View.VISIBLE);
                                recyclerViewPaidBook.setVisibility(View.GONE);
                                layoutMoreBooks.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        showHideLoader(false);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            loadingPB.setVisibility(View.GONE);
            showHideLoader(false);
            Log.e("LibraryActivity", "getBookContent", ex);
        }
    }
    /**
     * The key is the resource id and the value is the bare file name, not the full path.
     */
    private HashMap<String, String> downloadedVideoMap; // ResourceId -> FileName
    private void handleVideoDownload(Intent intent) {
        int result = intent.getIntExtra("result", 0);
        String filepath = intent.getStringExtra("filepath");
        // result 1 records a finished file, result 2 refreshes the fragment pager, and result 3
        // clears the download state for one resource, or refreshes the whole list when no id is
        // given.
        switch (result) {
            case 1:
                File videoFile = new File(filepath);
                String fileName = videoFile.getName();
                // The resource id is the third underscore-separated part of the file name, without
                // ".mp4". For example, "a_b_123.mp4" gives "123". A name with fewer than three
                // parts throws ArrayIndexOutOfBoundsException.
                String[] splitArray = fileName.split("_");
                String resourceId = splitArray[2];
                resourceId = resourceId.replace(".mp4", "");
                downloadedVideoMap.put(resourceId, videoFile.getName());
                mMycontentAdapter.setupDownloadList(downloadedVideoMap);
                break;
            case 2:
                adapter.notifyDataSetChanged();
                break;
            case 3:
                String resid = intent.getStringExtra("resourceId");
                if (!resid.isEmpty()) {
                    setDownloadStatus(intent.getStringExtra("resourceId"), false);
                } else {
                    mMycontentAdapter.notifyDataSetChanged();
                }
                break;
        }

        // Whatever the result code, any non-empty filepath clears the downloading flag for its
        // resource. It uses the same name-splitting rule as case 1.
        if (filepath != null && !filepath.isEmpty()) {
            String fileName = new File(filepath).getName();
            fileName = fileName.split("_")[2].replace(".mp4", "");
            setDownloadStatus(fileName, false);
        }
    }

    private void handleWebClicked(ChapterElementsModel resourceDescription) {
        if (resourceDescription.getResType().equalsIgnoreCase("QA")) {
            HashMap<String, String> map = new HashMap<>();

            map.put("id", resourceDescription.getId());
            map.put("resId", resourceDescription.getId());
            map.put("fromTab", "all");
            map.put("actionName", "learn");
            map.put("viewFrom", "");
            // The user action is logged before the screen opens, and for web links it is logged
            // whether or not a network is present.
            new RequestHelper().logUserAction(map);

            Intent intent = new Intent(LibraryActivity.this, PracticeActivity.class);
            intent.putExtra("activityType", resourceDescription.getResName());
            intent.putExtra("bookId", resourceDescription.getBookId());
            intent.putExtra("chapterid", resourceDescription.getTopicId());
            intent.putExtra("quizId", resourceDescription.getResLink());
            intent.putExtra("shopview", false);
            intent.putExtra("quizType", "QA");
            intent.putExtra("resId", resourceDescription.getId());
            intent.putExtra("pageContext", "learn");
            // Below Android N the practice screen is started with FLAG_ACTIVITY_NEW_TASK. From N
            // onward it opens in the current task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("SHOW_NEW_HEADER", true);
            startActivity(intent);
        } else {
            //WEBREF
            NetworkChecker nc = new NetworkChecker();
            HashMap<String, String> map = new HashMap<>();
            map.put("id", resourceDescription.getId());
            map.put("resId", resourceDescription.getId());
            map.put("fromTab", "all");
            map.put("actionName", "weblinks");
            map.put("viewFrom", "");
            new RequestHelper().logUserAction(map);
            // Web links are opened only when a network is available. QA resources are opened
            // without this check.
            if (nc.isNetworkAvailable(this)) {
                String webURL = resourceDescription.getResLink();
                Log.d("LibraryActivity", "Weblink: " + webURL);
                if (!webURL.contains("http") && !webURL.contains("https")) {
                    webURL = "http://" + webURL;
                }
                if (webURL.contains("http#")) {
                    webURL = webURL.replaceAll("http#", "http:");
                } else if (webURL.contains("https#")) {
                    webURL = webURL.replaceAll("https#", "https:");
                }
                Intent webviewIntent = new Intent(LibraryActivity.this, WebLinkResourceWebView.class);
                webviewIntent.putExtra("resourceUrl_View", webURL);
                webviewIntent.putExtra("shopView", false);
                webviewIntent.putExtra("intent", "webref");
                webviewIntent.putExtra("chapterDetail", resourceDescription);
                webviewIntent.putExtra("SHOW_NEW_HEADER", true);
                startActivity(webviewIntent);
            } else {


                // The snackbar stays until dismissed, and its action calls retryWebClicked to try
                // the link again.
                customSnackBar.showSnackBar("No network available.", "OK", Snackbar.LENGTH_INDEFINITE, () -> retryWebClicked());

            }
        }
    }


}
