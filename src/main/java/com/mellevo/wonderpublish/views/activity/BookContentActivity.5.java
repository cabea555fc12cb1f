/*
 * Builds the per-chapter content tabs of a book screen from a chapter's response JSON and the
 * cached book catalog. Each prepare method picks a catalog slot by the shop-view flag (SLOT_ONE in
 * shop view, SLOT_ZERO otherwise) and finds the book by mBookId. It then either filters the
 * response's "results" array by resType into parallel lists for a fragment, or hands the whole
 * response to the all-elements fragment. syncFragmentArrayList drives preparation for the selected
 * chapter, so mBookId, selectedChapter and respDataObject must be set before it runs. Most of this
 * state is static and therefore shared by every instance of the activity.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.gson.reflect.TypeToken;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.FlavorSettings;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener,ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener,AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {

    /**
     * Static, so it outlives any one activity instance; the prepare methods use it only to show
     * toasts.
     */
    private static Context mContext;
    /**
     * Last chapter response, read by syncFragmentArrayList and passed unchanged to every prepare
     * method.
     */
    private static JSONObject respDataObject;
    private static String mChapterId;
    /**
     * Chooses the catalog slot in every prepare method: true reads SLOT_ONE, false reads
     * SLOT_ZERO.
     */
    private static boolean mShopView;
    /**
     * Public and static, so other classes can set it; when true, syncFragmentArrayList prepares
     * only the all-elements tab.
     */
    public static boolean showOnlyAllTab =false;
    private static String mBookId;
    /**
     * Set by prepareChapterListBottomSheet from the found book; it gives the size of
     * mChapterTitles.
     */
    private static List<WonderBookChapter> mBookChapterList;
    /**
     * One numbered title per chapter, in chapter order; for chapters [Algebra, Geometry] it holds
     * ["1. Algebra", "2. Geometry"].
     */
    private String[] mChapterTitles;
    private TextView mBookName;
    /**
     * Zero-based chapter index, used directly with getChapters().get(pos), so 0 is the first
     * chapter.
     */
    private int selectedChapter;
    private static WonderBook mBook;
    /**
     * Must be a ChapterActivitiesFragment before prepareActivityFragment first runs, since that
     * method casts it without checking.
     */
    private Fragment activitiesFrag;
    private ChapterActivitiesFragment chapterActivitiesFragment;
    private FlashCardFragment chapterFlashCardFragment;
    /**
     * Static; only the shop-view branch of prepareChapterListBottomSheet attaches it to the
     * chapter list.
     */
    private static RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mChapterListRecyclerView;
    private AllElementsFragment allElementFragment;
    private AllElementsFragmentWA allElementsFragmentWA;
    private List<ChapterElementsModel> chapterElementsList;
    private List<String> quizTypeList;
    private List<String> activityIdList;
    /**
     * Forwarded to ChapterActivitiesFragment.setupResIds together with the quiz ids.
     */
    private boolean isTest;
    /**
     * Passed to newInstance when an all-elements fragment is first created; later changes do not
     * reach an existing fragment.
     */
    private String usedResStr;
    private WonderPublishApplication application;

    // Fills the chapter tabs from the cached response of the selected chapter
    private void syncFragmentArrayList() {
        // Locks on the activity so two calls on the same instance cannot prepare fragments at the
        // same time; all work runs inside the lock.
        synchronized (this){
            // Revision, video-link and web-link tabs are skipped entirely when only the
            // all-elements tab is shown.
            if(!showOnlyAllTab) {
                prepareRevisionFragment(selectedChapter, respDataObject);
                prepareVideolinksFragment(selectedChapter, respDataObject);
                prepareWeblinksFragment(selectedChapter, respDataObject);
            }
            // Runs in both modes, after the other tabs, and is the step that updates mBook and
            // mChapterId.
            prepareAllElementsFragment(selectedChapter, respDataObject);
        }
    }

    /**
     * Collects the "Multiple Choice Questions" items of chapter pos from respData and hands them
     * to the activities fragment as parallel lists, so index i in each list describes the same
     * quiz. Nothing is sent if the catalog slot is empty, the book is missing, or no item matches.
     */
    private void prepareActivityFragment(int pos,JSONObject respData) {

        List<String> quizTypeList = new ArrayList<>();
        List<String> tableOfContents = new ArrayList<>();
        List<String> resLinkList = new ArrayList<>();
        List<String> activityIdList = new ArrayList<>();
        List<ChapterElementsModel> chapterElementsList = new ArrayList<>();
        // Falls back to activitiesFrag on the first call, then reuses the cached reference on
        // later calls.
        if (chapterActivitiesFragment == null) {
            chapterActivitiesFragment = (ChapterActivitiesFragment)activitiesFrag;
        }
        chapterActivitiesFragment.setCustomSnackBar(customSnackBar);
        application=WonderPublishApplication.getInstance();
        // Both branches run the same steps and differ only in the catalog slot they read.
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if(quizFinder != null) {
                // The null check applies to the value returned by setOfferPrice, so a book that
                // findBook does not find ends with a toast and an early return.
                WonderBook book = setOfferPrice(quizFinder.findBook(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Titles are numbered from one: pos 2 with chapter title "Motion" gives "3.
                // Motion". A pos at or beyond the chapter count throws from get().
                String chapterTitle = (pos + 1) + ". " + ((WonderBookChapter) book.getChapters().get(pos)).getTitle();
                // A missing "results" array gives null, which skips the loop, and then the method
                // sends nothing.
                JSONArray array = WSResponseParser.getOptionalArray(respData, "results");
                // Captures the generic type so WSResponseParser.fromJson can build a
                // ChapterElementsModel from each item's JSON text.
                Type ChapterElementsModelType = new TypeToken<ChapterElementsModel>() {
                }.getType();

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each item has its own try, so one malformed entry is logged and skipped
                        // while the rest are still read.
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                // On success the decoded raw value replaces the tilde-replaced
                                // one, for example "Unit%201" becomes "Unit 1". If decoding
                                // throws, the tilde-replaced text stays.
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            // The match is exact and case-sensitive, so any other spelling of the
                            // type is ignored.
                            if(resType.equals("Multiple Choice Questions")) {
                                // The item is added to all five lists in the same step, which
                                // keeps them the same length and aligned by index.
                                ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(mObject.toString(), ChapterElementsModelType);
                                chapterElementsList.add(chapterElementsModel);
                                resLinkList.add(mObject.optString("resLink"));
                                activityIdList.add(mObject.optString("id"));
                                tableOfContents.add(resName);
                                quizTypeList.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // Fields and fragment are updated only when at least one quiz matched, so an empty
                // chapter leaves the previous lists in place.
                if(tableOfContents.size() > 0) {
                    this.activityIdList = new ArrayList<>();
                    // The fields hold the same list objects passed to the fragment below, not
                    // copies.
                    this.activityIdList = activityIdList;
                    this.chapterElementsList = chapterElementsList;
                    this.quizTypeList = new ArrayList<>();
                    this.quizTypeList = tableOfContents;
                    // setupResIds is called before onActivityRequest, so the fragment already has
                    // the ids and models when it receives the titles and links.
                    chapterActivitiesFragment.setupResIds(activityIdList,isTest,chapterElementsList);
                    chapterActivitiesFragment.onActivityRequest(tableOfContents,quizTypeList,resLinkList, mBookId, pos,chapterTitle);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Non-shop path; it repeats the shop-view steps against SLOT_ZERO.
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if(quizFinder != null) {
                WonderBook book = setOfferPrice(quizFinder.findBook(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " + ((WonderBookChapter) book.getChapters().get(pos)).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(respData, "results");
                Type ChapterElementsModelType = new TypeToken<ChapterElementsModel>() {
                }.getType();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            if(resType.equals("Multiple Choice Questions")) {
                                ChapterElementsModel chapterElementsModel = (ChapterElementsModel) WSResponseParser.fromJson(mObject.toString(), ChapterElementsModelType);
                                chapterElementsList.add(chapterElementsModel);
                                resLinkList.add(mObject.optString("resLink"));
                                activityIdList.add(mObject.optString("id"));
                                tableOfContents.add(resName);
                                quizTypeList.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // As in the shop branch, nothing is updated unless some item matched.
                if(tableOfContents.size() > 0) {
                    this.activityIdList = new ArrayList<>();
                    this.activityIdList = activityIdList;
                    this.chapterElementsList = chapterElementsList;
                    chapterActivitiesFragment.setupResIds(activityIdList,isTest,chapterElementsList);
                    this.quizTypeList = new ArrayList<>();
                    this.quizTypeList = tableOfContents;
                    chapterActivitiesFragment.onActivityRequest(tableOfContents,quizTypeList,resLinkList, mBookId, pos,chapterTitle);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates or reuses the all-elements fragment chosen by the flavor settings, then gives it the
     * chapter's response. It also updates the static mBook and mChapterId along the way.
     */
    private void prepareAllElementsFragment(int pos, JSONObject respData){
        FlavorSettings flavorSettings = new FlavorSettings(this);
        // The flavor setting is compared without regard to case; any value other than
        // "AllElementsFragment" selects the WA variant.
        if(flavorSettings.getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
            // Created once and then reused, so the arguments passed to newInstance come from the
            // first call only.
            if (allElementFragment == null) {
                allElementFragment = AllElementsFragment.newInstance(usedResStr, mShopView);
            }
            // The snackbar is reattached on every call, including for a reused fragment.
            allElementFragment.setCustomSnackbar(customSnackBar);
        }
        else {
            if (allElementsFragmentWA == null) {
                allElementsFragmentWA = AllElementsFragmentWA.newInstance(usedResStr, mShopView);
            }
            allElementsFragmentWA.setCustomSnackbar(customSnackBar);
        }
        application=WonderPublishApplication.getInstance();
        WonderQuizFinder quizFinder;
        if (mShopView) {
            quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
        }
        else{
            quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
        }
        // An empty slot or an unknown book ends the method quietly, with the fragment created but
        // given no data.
        if(quizFinder != null) {
            // Overwrites the static book with the unpriced catalog entry; setOfferPrice is not
            // applied on this path.
            mBook = quizFinder.findBook(mBookId);
            if(mBook != null) {
                WonderBookChapter chapter = (WonderBookChapter) mBook.getChapters().get(pos);
                mChapterId = chapter.getID();
                // Chapter details are processed into the book and chapter before the fragment
                // receives the same response.
                WSResponseParser.processChapterDetails(mBook,chapter, respData);
                // The same flavor test is repeated here so the data goes to the fragment variant
                // created above.
                if(flavorSettings.getAllTabScreenName().equalsIgnoreCase("AllElementsFragment")) {
                    allElementFragment.setJsonData(respData, chapter, mShopView, pos);
                }
                else {
                    allElementsFragmentWA.setJsonData(respData, chapter, mShopView, pos);
                }
            }
        }
    }

    /**
     * Loads the book's title and numbered chapter titles for the chapter list. It shows a toast
     * when the catalog slot is empty and returns silently when the book is not found.
     */
    private void prepareChapterListBottomSheet() {
        application=WonderPublishApplication.getInstance();
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (quizFinder != null) {
                WonderBook book = quizFinder.findBook(mBookId);
                // Unlike the prepare methods, a missing book gives no toast here.
                if(book == null){
                    return;
                }
                WonderBook wonderBook = setOfferPrice(book);
                mBookName.setText(wonderBook.getTitle());
                mBookChapterList = wonderBook.getChapters();
                // The array is rebuilt on every call and sized to the current chapter count.
                mChapterTitles = new String[mBookChapterList.size()];
                int counter = 0;
                for (WonderBookChapter chapter : mBookChapterList) {
                    // counter starts at zero, so the first chapter is labelled "1. ".
                    mChapterTitles[counter] = (counter + 1) + ". " + chapter.getTitle();
                    counter++;
                }
                mChapterListRecyclerView.setLayoutManager(mLayoutManager);
            } else {
                Toast.makeText(this, R.string.problem_while_getting_chapter_list, Toast.LENGTH_SHORT).show();
            }
        } else {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (quizFinder != null) {
                WonderBook book = quizFinder.findBook(mBookId);
                if(book == null){
                    return;
                }
                // Same steps as the shop branch against SLOT_ZERO.
                WonderBook wonderBook = setOfferPrice(book);
                mBookName.setText(wonderBook.getTitle());
                mBookChapterList = wonderBook.getChapters();
                mChapterTitles = new String[mBookChapterList.size()];
                int counter = 0;
                for (WonderBookChapter chapter : mBookChapterList) {
                    mChapterTitles[counter] = (counter + 1) + ". " + chapter.getTitle();
                    counter++;
                }
            } else {
                Toast.makeText(this, R.string.problem_while_getting_chapter_list, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects the "Flash cards" items of chapter pos as parallel id, name and topic lists and
     * sends them to the flash card fragment. It also passes the full results array.
     */
    private void prepareFlashCardFragment(int pos, JSONObject resp){
        List<String> tableOfContents = new ArrayList<>();
        List<String> tableOfContentsTopicName = new ArrayList<>();
        List<String> activityIdList = new ArrayList<>();

        // Created directly and kept for later calls; the fragment receives no snackbar here.
        if (chapterFlashCardFragment == null) {
            chapterFlashCardFragment = new FlashCardFragment();
        }
        application=WonderPublishApplication.getInstance();
        if (mShopView) {
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if(quizFinder != null) {
                // As in prepareActivityFragment, a null from setOfferPrice ends the method with a
                // toast.
                WonderBook book = setOfferPrice(quizFinder.findBook(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " + ((WonderBookChapter) book.getChapters().get(pos)).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(resp, "results");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            // The switch has a single case, so every other resType falls through
                            // with no effect and needs no default.
                            switch (resType) {
                                case "Flash cards":
                                    String id = mObject.optString("id");
                                    // Id, name and topic are added together so index i refers to
                                    // the same flash card set in all three lists.
                                    activityIdList.add(id);
                                    tableOfContents.add(resName);
                                    tableOfContentsTopicName.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // The fragment is called only when at least one flash card item was found.
                if(tableOfContents.size() > 0) {
                    // The whole results array is passed along with the filtered lists, so the
                    // fragment also sees items of other types.
                    chapterFlashCardFragment.onFlashCardRequest(tableOfContents, tableOfContentsTopicName, activityIdList, mBookId, pos,chapterTitle,array);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {
            // Non-shop path; it repeats the shop-view steps against SLOT_ZERO.
            WonderQuizFinder quizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if(quizFinder != null) {
                WonderBook book = setOfferPrice(quizFinder.findBook(mBookId));
                if(book == null){
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String chapterTitle = (pos + 1) + ". " +
                        ((WonderBookChapter) book.getChapters().get(pos)).getTitle();
                JSONArray array = WSResponseParser.getOptionalArray(resp, "results");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject mObject = array.getJSONObject(i);
                            String resType = mObject.optString("resType");
                            String resName = mObject.optString("resName").replaceAll("~", ",");
                            String chapterDesc = mObject.optString("chapterDesc").replaceAll("~", ",");
                            try {
                                resName = URLDecoder.decode(mObject.optString("resName"), "UTF-8");
                                chapterDesc = URLDecoder.decode(mObject.optString("chapterDesc"), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            switch (resType) {
                                case "Flash cards":
                                    activityIdList.add(mObject.optString("id"));
                                    tableOfContents.add(resName);
                                    tableOfContentsTopicName.add(mObject.optString("topicName"));
                            }
                        } catch (JSONException e) {
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }
                // As above, an empty chapter leaves the fragment without a new request.
                if(tableOfContents.size() > 0) {
                    chapterFlashCardFragment.onFlashCardRequest(tableOfContents, tableOfContentsTopicName,
                            activityIdList, mBookId, pos,chapterTitle,array);
                }
            }
            else{
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
