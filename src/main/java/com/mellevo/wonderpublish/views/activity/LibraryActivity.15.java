package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.TestGenRequest;
import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.PurchaseHistorySectionModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.WonderSession;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.processing.WsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.ChapterAllElementsAdapter;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.adapters.MyContentAdapter;
import com.mellevo.wonderpublish.views.adapters.PackageBookAdapter;
import com.mellevo.wonderpublish.views.adapters.ShoppingCartIcon;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener, UserBooksFragment.OnFragmentInteractionListener,
        UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener, TestGenBooksFragment.OnFragmentInteractionListener,
        TestGenChapterFragment.OnFragmentInteractionListener, TestGenMCQTypeFragment.OnFragmentInteractionListener,
        TestGenNumqsFragment.OnFragmentInteractionListener {

    private RecyclerView myContentRecyclerView;

    private List<PurchaseHistorySectionModel> historySectionModelList = new ArrayList<>();

    private final Map<String, String> filterScetionMap = new HashMap<>();

    private List<ChapterElementsModel> chapterElementsModelList;

    private CustomViewPager testGenViewPager;
    private CustomFragmentAdapter adapter;
    private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
    private TestGenChapterFragment mTestGenChapterFrag;
    private boolean testGenTypeSkip;
    private boolean testGenDiffLevelSkip;
    private ObjectKey userImageGlideKey;
    private MyContentAdapter mMycontentAdapter;
    private String usedResStr;
    private WonderBook selectedBook;
    private TextView textViewPackageBookParentBookName;
    private ImageView packageBookCoverImage;
    private RecyclerView packageBookRecyclerView;
    private PackageBookAdapter packageBookAdapter;
    private boolean isAllTabHasRecentData = false;
    private String instituteBatchId= "";
    private Set<String> downloadingVideoMap;
    private boolean isDeleteBook = false;
    private boolean isBookOpened = false;
    private boolean isInstituteActive = false;


    public int selectedChapter;
    ArrayList<JSONObject> testQuestions;

    List<String> typeList;

    private ImageView imageViewUserPointsAvatar;

    //Shopping cart

    private ShoppingCartIcon shoppingCartIcon;

    @Override
    protected void onResume() {
        super.onResume();

        try{
            if(shoppingCartIcon!=null) {
                shoppingCartIcon.updateCountUI();
            }
            // The library is re-sorted by last read only after a book was opened, and not after a
            // delete or while institute books are active.
            if(isBookOpened && !isDeleteBook && !isInstituteActive){
                sortBooksByLastRead();
            }
            // After a return, the institute batch's books are fetched again so the returned book
            // disappears.
            if (isReturnBookClicked){
                getInstituteBooks(instituteBatchId);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean isReturnBookClicked = false;

    @Override
    public void onStartMultipleBooksTestGen() {

        InternetConnectionChecker checker = new InternetConnectionChecker();
        // The offline case is checked first, so an offline user who is also logged out sees the
        // connection snackbar rather than the login toast.
        if(WonderPublishApplication.getInstance().getPrefs().getAccessToken().equalsIgnoreCase("nil") || (!checker.isNetworkConnected(this))) {
            if(!checker.isNetworkConnected(this))
            customSnackBar.show("Please connect to internet to access Test Generator", "OK", -2,
                    this::retryStartMultipleBooksTestGen);
            else
                Toast.makeText(LibraryActivity.this, "Please log in to access Test Generator.", Toast.LENGTH_SHORT).show();
        } else {
            startTestGen("multiple books");
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }


    @Override
    public void onTestGenNumqsFragInteraction(Boolean showLoader) {
        showHideLoader(showLoader);
    }

    @Override
    public void onTestGenQuesTypeRequest(List data) {

        TestGenRequest testGenRequest = new TestGenRequest();
        testGenRequest.e(objectListToString(data),new ResultListener(){

            @Override
            public void onWSResultFailed(String error, int httpResponseStatusCode) {

                // On 401 the session-expired dialog is shown, then the generic error toast as
                // well, and the sheet steps back on every failure.
                if(httpResponseStatusCode == 401){
                    showSessionTimeOutDialog(() -> new SignOutHelper(LibraryActivity.this,null,null,""));
                }
                Utils.showErrorToast(LibraryActivity.this, httpResponseStatusCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int httpResponseStatusCode) {
                typeList = ServerResponseProcessingEngine.processTestQuizTypesResponse(response);
                // With several test types, the pager moves to page 2 so the user can choose one.
                // With exactly one type, the choice is skipped and the level request goes out
                // directly. An empty list does nothing.
                if (typeList.size() > 1) {
                    testGenTypeSkip = false;
                    testGenViewPager.setCurrentItem(2, true);

                    // mTestGenChapterFrag is what gets checked, but mTestGenMCQTypeFrag is what
                    // gets used; both must be set for this branch to run.
                    if (mTestGenChapterFrag != null) {

                        TestGenMCQTypeFragment.selectedType = null;

                        mTestGenMCQTypeFrag.onTestGenertorResponse(data);
                    }

                    List<WonderLabels> testGenSectionList = new ArrayList<>();
                    WonderLabels typeLabels = new WonderLabels();
                    typeLabels.setTitle("Select Test Type");
                    typeLabels.setOptions(typeList);

                    testGenSectionList.add(typeLabels);

                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(testGenSectionList, "type");

                } else if (typeList.size() == 1) {
                    testGenTypeSkip = true;
                    // The only type is stored through WonderSession.setUserName, and this activity
                    // reads that stored value back as the chosen type.
                    WonderSession.setUserName(typeList.get(0));

                    onTestGenQuesLevelRequest(data, typeList.get(0));

                    List<WonderLabels> testGenSectionList = new ArrayList<>();
                    WonderLabels typeLabels = new WonderLabels();
                    typeLabels.setTitle("Select Test Type");
                    typeLabels.setOptions(typeList);
                    testGenSectionList.add(typeLabels);

                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(testGenSectionList, "type");
                }

            }
        });
    }

    @Override
    public void onTestGenQuesLevelRequest(List data, String type) {

        TestGenRequest testGenRequest = new TestGenRequest();
        testGenRequest.d(objectListToString(data),type,new ResultListener(){

            @Override
            public void onWSResultFailed(String error, int httpResponseStatusCode) {

                if(httpResponseStatusCode == 401){
                    showSessionTimeOutDialog(() -> new SignOutHelper(LibraryActivity.this,null,null,""));
                }
                Utils.showErrorToast(LibraryActivity.this, httpResponseStatusCode);
                onBottomSheetBack();
            }

            @Override
            public void onWSResultSuccess(JSONObject response, int httpResponseStatusCode) {


                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(response, "results");
                try {
                    // The level response both fills testQuestions from "results" and supplies the
                    // difficulty levels. A JSONException only stops question collection; level
                    // handling below still runs.
                    testGenViewPager.setCurrentItem(2, true);

                    if (mTestGenChapterFrag != null) {
                        TestGenMCQTypeFragment.selectedType = null;
                        mTestGenMCQTypeFrag.onTestGenertorResponse(data);
                    }


                    List<WonderLabels> testGenSectionList = new ArrayList<>();
                    WonderLabels typeLabels = new WonderLabels();
                    typeLabels.setTitle("Select Test Type");
                    // typeList comes from the preceding type request. If this method is reached
                    // without that request, typeList is null.
                    typeLabels.setOptions(typeList);
                    testGenSectionList.add(typeLabels);

                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(testGenSectionList, "type");


                    testQuestions = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        testQuestions.add(jsonObject);
                    }

                } catch (JSONException e) {
                    Log.e("LibraryActivity", e.getMessage());
                }


                List<String> levelList = ServerResponseProcessingEngine.processTestQuizLevelsResponse(response);
                if (levelList.size() > 1) {
                    testGenDiffLevelSkip = false;

                    List<WonderLabels> testGenSectionList = new ArrayList<>();
                    WonderLabels levelLabels = new WonderLabels();
                    levelLabels.setTitle("Select Difficulty Level");
                    levelLabels.setOptions(levelList);

                    testGenSectionList.add(levelLabels);

                    mTestGenMCQTypeFrag.onTestGenQuizTypeResponse(testGenSectionList, "level");
                } else if (levelList.size() == 1) {
                    testGenDiffLevelSkip = true;
                    WonderSession.setUserType(levelList.get(0));
                    onBottomSheetNext(null, "testgentypes");
                }

            }
        });
    }

    public void openLearn(ChapterElementsModel chapterElementsModel, boolean isLearnClicked) {
        Intent examIntent = new Intent(this, PracticeActivity.class);
        examIntent.putExtra("activityType", chapterElementsModel.getResName());
        examIntent.putExtra("bookId", chapterElementsModel.getBookId());
        examIntent.putExtra("chapterid", selectedChapter);
        examIntent.putExtra("quizId", chapterElementsModel.getId());
        examIntent.putExtra("shopview", false);
        examIntent.putExtra("pageContext", "learn");
        examIntent.putExtra("SHOW_NEW_HEADER", true);

        // Below Android N the activity is started with FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            examIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(examIntent);
    }

    public void refreshList() {

        if (myContentRecyclerView.getAdapter() != null)
            myContentRecyclerView.getAdapter().notifyDataSetChanged();
    }

    public void refreshUsedRes() {
        WonderPrefs settings = Mellevo.getInstance().getPrefs();
        // usedResStr must already be set, or this comparison throws a NullPointerException. The
        // adapter is only updated when the stored string has changed.
        if (!usedResStr.equalsIgnoreCase(settings.getUsedResStr())) {
            usedResStr = settings.getUsedResStr();
            if (myContentRecyclerView.getAdapter() != null) {
                if (myContentRecyclerView.getAdapter() instanceof ChapterAllElementsAdapter) {
                    ((ChapterAllElementsAdapter) myContentRecyclerView.getAdapter()).updateUsedResStr(usedResStr);
                }
            }

        }
    }

    public void returnBook(WonderBook book) {
        try{
            selectedBook = book;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LibraryActivity.this);
            dialogBuilder.setTitle("Return book!");
            dialogBuilder.setMessage(selectedBook.getTitle() + "\n" + "Are you sure you want to Return this book from your library?");
            dialogBuilder.setPositiveButton("RETURN", null);
            dialogBuilder.setNegativeButton("CANCEL", null);
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            // The dialog's buttons are given null listeners and then overridden after show(), so
            // pressing RETURN does not dismiss the dialog automatically; returnBookConfirmed
            // receives the dialog to handle that.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> returnBookConfirmed(book, alertDialog, view));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> alertDialog.dismiss());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void setDownloadStatus(String videoId, boolean isDownloading) {

        // downloadingVideoMap is created lazily. A receiver is registered only the first time an
        // id is added, so a repeated start for the same id registers nothing.
        if (isDownloading) {
            if (downloadingVideoMap == null) downloadingVideoMap = new HashSet<>();
            if (!downloadingVideoMap.contains(videoId)) {
                downloadingVideoMap.add(videoId);
                registerDownloadReceivers();
            }
        } else {
            // If nothing was ever downloading, downloadingVideoMap is still null here. The
            // receivers are also unregistered on each stop, even while other ids are still in the
            // set.
            downloadingVideoMap.remove(videoId);
            unRegisterDownloadReceivers();
        }

        mMycontentAdapter.setDownloadingStatus(videoId, isDownloading);

    }

    public void setJsonData(JSONObject object, WonderBookChapter selectedBookChapter, boolean isBookActive, int pos) {
        String date;
        ArrayList<String> history = new ArrayList<>();
        ArrayList<String> filterlist = new ArrayList<>();
        List<PurchaseHistorySectionModel> purchaseHistorySectionModelsList = new ArrayList<>();

        JSONObject object1 = object;
        // If "results" is missing, this method returns after clearing the kept-resource list, and
        // no view is built.
        JSONArray jsonArray = object1.optJSONArray("results");
        List<ChapterElementsModel> chapterElementsModelList = new ArrayList<>();
        this.chapterElementsModelList = new ArrayList<>();
        if (jsonArray == null)
            return;
        Map<String, List<ChapterElementsModel>> chapterElementsModelMap = new HashMap<>();
        Type listType = new TypeToken<List<ChapterElementsModel>>() {
        }.getType();
        // Gson fills the models from the raw "results" array; the loop below copies only the
        // entries it keeps into this.chapterElementsModelList, so the local list still holds the
        // skipped and duplicate entries.
        chapterElementsModelList = (List<ChapterElementsModel>) WSResponseParser.fromJson(jsonArray.toString(), listType);

        for (int i = 0; i < chapterElementsModelList.size(); i++) {
            try {
                // Deleted revision entries and resources the user created are never shown or
                // counted. A null resType would throw a NullPointerException here, and only
                // ParseException is caught, so one such entry aborts the whole method.
                if (chapterElementsModelList.get(i).getResType().equalsIgnoreCase("DeletedKeyValues")
                        || (chapterElementsModelList.get(i).getSharing() != null && chapterElementsModelList.get(i).getSharing().equalsIgnoreCase("createdbyuser"))) {
                    continue;
                }
                // Duplicate ids keep only their first occurrence. For ids "7, 9, 7", the second
                // "7" is skipped and history becomes ["7", "9"].
                if (history.contains(chapterElementsModelList.get(i).getId())) {
                    continue;
                }
                this.chapterElementsModelList.add(chapterElementsModelList.get(i));
                history.add(chapterElementsModelList.get(i).getId());


                // formatDate is expected to return "date time" separated by a space; the date part
                // must parse as dd-MMM-yyyy and split(" ")[1] must exist, or the method fails here
                // or below.
                String formattedDateStr = WsUtils.formatDate(chapterElementsModelList.get(i).getDateCreated());

                // Only the first resource of each type sets the filter entry. The map is a field
                // and is never cleared here, so filter labels from earlier calls stay in the list.
                String key = "WebLink";
                switch (chapterElementsModelList.get(i).getResType()) {
                    case "KeyValues":
                        key = "Revision";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }
                        break;
                    case "Notes":
                        key = "Notes";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }
                        break;

                    case "Reference Web Links":
                        key = "WebLink";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }

                        break;
                    case "Reference Videos":
                        key = "Videos";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }

                        break;
                    case "Multiple Choice Questions":
                        key = "Test Series";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }

                        break;
                    case "Flash cards":
                        key = "Flash Cards";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }

                        break;
                    case "QA":
                        key = "QA";
                        if (!this.filterScetionMap.containsKey(key)) {
                            this.filterScetionMap.put(key, chapterElementsModelList.get(i).getResType());
                        }
                        break;

                }

                DateFormat formatter;
                formatter = new SimpleDateFormat("dd-MMM-yyyy");
                // Only the day part is parsed, so the time is midnight. LocalDate.now().toDate()
                // is also midnight today, which lets an exact compareTo of 0 mean "created today".
                java.util.Date dateFromServer = formatter.parse(formattedDateStr.split(" ")[0]);
                java.util.Date todayDate = LocalDate.now().toDate();
                String chapterdDate = "";
                // Each entry goes into one of two buckets, "RECENT" (created today) or "EARLIER".
                // isAllTabHasRecentData is only set to true here and never reset in this method.
                if (dateFromServer.compareTo(todayDate) == 0) {
                    chapterdDate = "RECENT";
                    isAllTabHasRecentData = true;
                } else {
                    chapterdDate = "EARLIER";
                }

                chapterElementsModelList.get(i).setDisplayTime(formattedDateStr.split(" ")[1]);
                chapterElementsModelList.get(i).setDisplayDate(formattedDateStr.split(" ")[0]);

                // Entries are grouped by bucket label; at most two keys, "RECENT" and "EARLIER",
                // ever exist.
                if (chapterElementsModelMap.containsKey(chapterdDate)) {
                    date = chapterdDate;
                    List<ChapterElementsModel> list = (List<ChapterElementsModel>) chapterElementsModelMap.get(date);
                    list.add(chapterElementsModelList.get(i));
                    chapterElementsModelMap.put(date, list);
                } else {
                    List<ChapterElementsModel> list = new ArrayList<ChapterElementsModel>();
                    list.add(chapterElementsModelList.get(i));
                    chapterElementsModelMap.put(chapterdDate, list);
                }
            } catch (ParseException e) {
                Log.e("LibraryActivity", e.getMessage());
            }
        }

        filterlist.addAll(this.filterScetionMap.keySet());
        Collections.sort(filterlist);
        this.historySectionModelList = new LinkedList<>();
        // HashMap key order is not defined, so the final RECENT/EARLIER order depends on how the
        // map iterates these two keys and on the reverse below.
        Iterator it = chapterElementsModelMap.keySet().iterator();

        while (it.hasNext()) {
            date = (String) it.next();
            PurchaseHistorySectionModel historySectionModel = new PurchaseHistorySectionModel();
            historySectionModel.setPurchasedDate(date);
            List<ChapterElementsModel> chapterElementsModels = (List<ChapterElementsModel>) chapterElementsModelMap.get(date);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final SimpleDateFormat sdf1 = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");
            // Within a bucket, entries are sorted newest first. An unparseable date compares as
            // equal (0), which can break the comparator's ordering contract.
            Collections.sort(chapterElementsModels, (m1, m2) -> {
                String datemodel1 = m1.getDateCreated();
                // This normalizes ISO-like stamps, with "#" used for ":", to "yyyy-MM-dd
                // HH:mm:ss". For example, "2020-01-05T10#30#00Z" becomes "2020-01-05 10:30:00".
                // Strings containing "U C" are treated as Date.toString() output and parsed with
                // the second pattern.
                datemodel1 = datemodel1.replace("#", ":").replace("T", " ").replace("Z", "");
                String datemodel2 = m2.getDateCreated();

                datemodel2 = datemodel2.replace("#", ":").replace("T", " ").replace("Z", "");

                try {
                    Date datem1;
                    if (datemodel1.contains("U C")) {
                        datem1 = sdf1.parse(datemodel1);
                    } else {
                        datem1 = sdf.parse(datemodel1);
                    }

                    Date datem2;

                    if (datemodel2.contains("U C")) {
                        datem2 = sdf1.parse(datemodel2);
                    } else {
                        datem2 = sdf.parse(datemodel2);
                    }


                    // descending
                    return datem2.compareTo(datem1);
                } catch (ParseException e) {
                    Log.e("LibraryActivity", e.getMessage());
                    return 0;
                }
            });

            chapterElementsModelMap.put(date, chapterElementsModels);

            historySectionModel.setChapterElementsModels(chapterElementsModelMap.get(date));
            this.historySectionModelList.add(historySectionModel);
        }
        // This reverses the order in which sections were built from the map's key iteration.
        Collections.reverse(this.historySectionModelList);
        purchaseHistorySectionModelsList.addAll(this.historySectionModelList);

        // history holds the kept, de-duplicated ids in input order.
        makeContentView(history, purchaseHistorySectionModelsList);
    }

    public void setUserProfile() {

        try {

            // The signature key makes Glide treat the avatar as a new cache entry. It is cleared
            // after one load, so the next call creates a fresh timestamp key and refetches the
            // image instead of reusing the cached avatar.
            if(userImageGlideKey == null) userImageGlideKey = new ObjectKey(System.currentTimeMillis());

            // The access token "nil" marks a user who is not logged in; the avatar is loaded only
            // for logged-in users.
            if(!(WonderPublishApplication.getInstance().getPrefs().getAccessToken().equalsIgnoreCase("nil"))) {
                if (WonderPrefs.getInstance(this).getUserImage() != null) {
                    Glide.with(getApplicationContext()).load(WonderPrefs.getInstance(LibraryActivity.this).getUserImage())
                            .placeholder(R.drawable.book_cover_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(userImageGlideKey)
                            .into(imageViewUserPointsAvatar);

                    userImageGlideKey = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call inflates a new sheet and replaces the package-book fields with its views.
     */
    public void showBottomSheetDialog(List<WonderBook> parentBookList, String bookTitle, String bookCoverUrl) {

        try {

            View view = getLayoutInflater().inflate(R.layout.bottom_sheet_package_book, null);
            textViewPackageBookParentBookName = view.findViewById(R.id.textView_package_book_parent_title);
            packageBookCoverImage = view.findViewById(R.id.packagebookcoverimagelibrary);

            packageBookRecyclerView = view.findViewById(R.id.recyclerView_package_book);
            packageBookRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            packageBookAdapter = new PackageBookAdapter(this, this, parentBookList);
            packageBookRecyclerView.setAdapter(packageBookAdapter);
            textViewPackageBookParentBookName.setText("" + bookTitle);
            Glide.with(this).load(bookCoverUrl)
                    .placeholder(R.drawable.book_cover_placeholder)
                    .error(R.drawable.book_cover_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(packageBookCoverImage);
            BottomSheetDialog dialog = new BottomSheetDialog(this);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
