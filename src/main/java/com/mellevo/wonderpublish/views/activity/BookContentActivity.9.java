/*
 * Fills the web-links fragment with a chapter's question-answer and reference-link resources,
 * taken from a web-service response. prepareWeblinksFragment takes the cached book from one of two
 * application slots, chosen by the static shop-view flag. It then walks the response's results
 * array and builds five parallel lists plus the last-seen syllabus, grade, subject and level. All
 * of this goes to the fragment in one onWebLinkRequest call. The static book, chapter and
 * shop-view fields are shared by every instance of the activity, and mBookId and weblinkFrag must
 * be set before the method runs.
 */
package com.mellevo.wonderpublish.views.activity;

import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.WonderPublishApplication;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the interaction listeners of every chapter fragment it can host, so each of those
 * fragments can call back into this activity.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener,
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
     * Typed reference to weblinkFrag, filled on first use inside prepareWeblinksFragment and
     * reused afterwards.
     */
    private WebLinksFragment chapterWeblinksFragment;

    /**
     * Must hold a WebLinksFragment before prepareWeblinksFragment runs, because it is cast without
     * a type check and then called.
     */
    private Fragment weblinkFrag;

    private WonderPublishApplication application;

    /**
     * Read when mChapterNo is set; inside prepareWeblinksFragment the same-named parameter shadows
     * it for the chapter lookup and the value sent to the fragment.
     */
    private int selectedChapter;

    /**
     * Static, so a value set through one instance is seen by all; true reads book data from
     * SLOT_ONE, false from SLOT_ZERO.
     */
    private static boolean mShopView;
    /**
     * Identifies the book whose chapters are looked up; the chapter id and number below are
     * written by prepareWeblinksFragment.
     */
    private static String mBookId;
    private static String mChapterId;
    private static String mChapterNo;

    /**
     * Assigned only in the non-shop path of prepareWeblinksFragment, so in shop view it keeps
     * whatever it held before.
     */
    private List<String> mSolutionResIdList;

    /**
     * selectedChapter is a zero-based index into the found book's chapters. If the slot has no
     * finder, or no book is left after setOfferPrice, the method returns without calling the
     * fragment.
     */
    private void prepareWeblinksFragment(int selectedChapter, JSONObject result) {
        // These five lists grow together, one entry per matching resource, so index i in each
        // describes the same resource.
        List<String> links = new ArrayList<>();
        List<String> linkNames = new ArrayList<>();
        List<String> resId = new ArrayList<>();
        List<String> resType = new ArrayList<>();
        List<Boolean> arrSharing = new ArrayList<>();
        String chapterDesc = "";

        // Resolved once; later calls reuse the cached reference even if weblinkFrag changes.
        if (chapterWeblinksFragment == null) {
            chapterWeblinksFragment = (WebLinksFragment) weblinkFrag;
        }

        this.application = WonderPublishApplication.getInstance();
        // Both branches do the same parsing and differ only in the slot read and in setting
        // mSolutionResIdList.
        if (mShopView) {
            WonderQuizFinder quizFinder = this.application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (quizFinder != null) {
                WonderBook book = quizFinder.findBook(mBookId);
                // Offer Price
                book = setOfferPrice(book);
                if (book != null) {
                    String syllabus = "";
                    String grade = "";
                    String subject = "";
                    String level = "";

                    WonderBookChapter chapter = book.getChapters().get(selectedChapter);
                    String title = (selectedChapter + 1) + ". " + chapter.getTitle();

                    // Extract relevant information from the ws response
                    JSONArray resultArray = WSResponseParser.getOptionalArray(result, "results");
                    // With no results array the lists stay empty and the four metadata strings
                    // stay "", but the fragment is still called.
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            try {
                                // Throws JSONException when the element is not an object; the
                                // catch below logs it and only that element is skipped.
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String rType = jsonObject.optString("resType");
                                String rLink = jsonObject.optString("resLink");
                                // These replacements are kept only if URL decoding below fails; a
                                // successful decode overwrites them from the raw values.
                                rLink = rLink.replaceAll("#", ":");
                                rLink = rLink.replaceAll("~", ",");
                                String rName = jsonObject.optString("resName");
                                rName = rName.replaceAll("~", ",");
                                String cDesc = jsonObject.optString("chapterDesc");
                                cDesc = cDesc.replaceAll("~", ",");
                                try {
                                    // Each decode starts from the raw field. For example, "a%2Cb"
                                    // becomes "a,b" and "+" becomes a space. A malformed escape
                                    // such as "%G1" in resName throws after rLink is already
                                    // decoded, so rName and cDesc keep their replaced forms.
                                    rLink = URLDecoder.decode(jsonObject.optString("resLink"), "UTF-8");
                                    rName = URLDecoder.decode(jsonObject.optString("resName"), "UTF-8");
                                    cDesc = URLDecoder.decode(jsonObject.optString("chapterDesc"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                                } catch (IllegalArgumentException e) {
                                    Log.e("BookContentActivity", "IllegalArgumentException", e);
                                }

                                // Exact, case-sensitive match; any other resType adds nothing to
                                // the lists and only updates the metadata.
                                if (rType.equals("QA") || rType.equals("Reference Web Links")) {
                                    resId.add(jsonObject.optString("id"));
                                    resType.add(rType);
                                    Boolean sharing;

                                    // sharing is true only when the resource carries no sharing value
                                    if (jsonObject.optString("sharing") != null && !jsonObject.optString("sharing").isEmpty() && !"null".equalsIgnoreCase(jsonObject.optString("sharing"))) {
                                        sharing = false;
                                    } else if (!jsonObject.optString("sharing").equalsIgnoreCase("createdbyuser")) {
                                        sharing = true;
                                    } else {
                                        sharing = false;
                                    }
                                    arrSharing.add(sharing);

                                    links.add(rLink);
                                    linkNames.add(rName);
                                    // Overwritten on every element, matching or not, so the last
                                    // element in the array decides these four values.
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                } else {
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                }
                            } catch (JSONException exception) {
                                Log.e("BookContentActivity", "JSONException", exception);
                            }
                        }
                    }
                    // The description comes from getChapterDesc by chapter id, not from the
                    // chapterDesc fields in the response.
                    chapterDesc = getChapterDesc(chapter.getID());
                    mChapterId = chapter.getID();
                    // Built from the field this.selectedChapter, while the call below passes the
                    // parameter; the two agree only when the caller passes the field's value.
                    mChapterNo = String.valueOf(this.selectedChapter);
                    // Passes the untouched chapter title, not the numbered title built above,
                    // along with the chapter number as a zero-based string.
                    chapterWeblinksFragment.onWebLinkRequest(linkNames, links, syllabus, grade, subject, level, chapter.getTitle(), chapter.getID(), mBookId, String.valueOf(selectedChapter), resId, resType, arrSharing, chapterDesc, mShopView);
                }
            }
        } else {
            // Same flow as the shop-view branch, reading the SLOT_ZERO finder instead.
            WonderQuizFinder quizFinder = this.application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (quizFinder != null) {
                WonderBook book = quizFinder.findBook(mBookId);
                // Offer Price
                book = setOfferPrice(book);
                if (book != null) {
                    String syllabus = "";
                    String grade = "";
                    String subject = "";
                    String level = "";

                    // Same zero-based chapter index as in the shop-view branch.
                    WonderBookChapter chapter = book.getChapters().get(selectedChapter);
                    String title = (selectedChapter + 1) + ". " + chapter.getTitle();

                    // Extract relevant information from the ws response
                    JSONArray resultArray = WSResponseParser.getOptionalArray(result, "results");
                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            try {
                                JSONObject jsonObject = resultArray.getJSONObject(i);
                                String rType = jsonObject.optString("resType");
                                String rLink = jsonObject.optString("resLink");
                                rLink = rLink.replaceAll("#", ":");
                                rLink = rLink.replaceAll("~", ",");
                                String rName = jsonObject.optString("resName");
                                rName = rName.replaceAll("~", ",");
                                String cDesc = jsonObject.optString("chapterDesc");
                                cDesc = cDesc.replaceAll("~", ",");
                                try {
                                    rLink = URLDecoder.decode(jsonObject.optString("resLink"), "UTF-8");
                                    rName = URLDecoder.decode(jsonObject.optString("resName"), "UTF-8");
                                    cDesc = URLDecoder.decode(jsonObject.optString("chapterDesc"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                                } catch (IllegalArgumentException e) {
                                    Log.e("BookContentActivity", "IllegalArgumentException", e);
                                }

                                // Same exact-match filter as the shop-view branch; only QA and
                                // Reference Web Links entries fill the lists.
                                if (rType.equals("QA") || rType.equals("Reference Web Links")) {
                                    resId.add(jsonObject.optString("id"));
                                    resType.add(rType);
                                    Boolean sharing;

                                    // sharing is true only when the resource carries no sharing value
                                    if (jsonObject.optString("sharing") != null && !jsonObject.optString("sharing").isEmpty() && !"null".equalsIgnoreCase(jsonObject.optString("sharing"))) {
                                        sharing = false;
                                    } else if (!jsonObject.optString("sharing").equalsIgnoreCase("createdbyuser")) {
                                        sharing = true;
                                    } else {
                                        sharing = false;
                                    }
                                    arrSharing.add(sharing);

                                    links.add(rLink);
                                    linkNames.add(rName);
                                    // As in the shop-view branch, the last array element decides
                                    // syllabus, grade, subject and level.
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                } else {
                                    syllabus = jsonObject.optString("syllabus");
                                    grade = jsonObject.optString("grade");
                                    subject = jsonObject.optString("subject");
                                    level = jsonObject.optString("level");
                                }
                            } catch (JSONException exception) {
                                Log.e("BookContentActivity", "JSONException", exception);
                            }
                        }

                    }
                    // Taken by chapter id rather than from the response, as in the shop-view
                    // branch.
                    chapterDesc = getChapterDesc(chapter.getID());
                    mChapterId = chapter.getID();
                    mChapterNo = String.valueOf(this.selectedChapter);
                    mSolutionResIdList = new ArrayList<>();
                    // The new list from the line above is replaced at once. The field now refers
                    // to the same list object handed to the fragment as resId, so a change through
                    // either reference shows in both.
                    mSolutionResIdList = resId;
                    // Same call as the shop-view branch, with mShopView false.
                    chapterWeblinksFragment.onWebLinkRequest(linkNames, links, syllabus, grade, subject, level, chapter.getTitle(), chapter.getID(), mBookId, String.valueOf(selectedChapter), resId, resType, arrSharing, chapterDesc, mShopView);

                }
            }
        }

    }

}
