/*
 * Collects the "Reference Videos" entries of one chapter from a server JSON response and hands
 * them to a VideoLinksFragment. The book is looked up by mBookId in the application's slot data:
 * SLOT_ONE in shop view, SLOT_ZERO otherwise. Both branches run the same loop, which fills
 * parallel lists (names, links, players, share flags, models, ids) that must stay index-aligned
 * for the fragment. Several fields are static, so every instance shares them. videosFrag and mBook
 * must be set before prepareVideolinksFragment runs.
 */
package com.mellevo.wonderpublish.views.activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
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

public class BookContentActivity extends BaseActivity implements View.OnClickListener, ChapterSectionsFragment.OnFragmentInteractionListener, ChapterActivitiesFragment.OnFragmentInteractionListener, VideoLinksFragment.OnFragmentInteractionListener, WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener, RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener,
        ShareNotesFragment.OnFragmentInteractionListener, AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {

    /**
     * Static, so shared by every instance; used only as the context for the error toasts.
     */
    private static Context mContext;

    /**
     * Key used with WonderQuizFinder.findBook to locate the book in the selected slot.
     */
    private static String mBookId;
    /**
     * Overwritten on each successful prepareVideolinksFragment call with the chapter's ID.
     */
    private static String mChapterId;
    private static String mChapterNo;

    /**
     * Chooses the slot: true reads SLOT_ONE, false reads SLOT_ZERO.
     */
    private static boolean mShopView;

    /**
     * Only its title is read here, and it is not the book found through findBook, so it must be
     * non-null before a video request.
     */
    private static WonderBook mBook;

    /**
     * These four are overwritten by every result entry, whatever its type, so the last entry wins.
     * With results [video grade "5", note grade "6"], mGrade ends as "6".
     */
    private static String mSyllabus;
    private static String mGrade;
    private static String mSubject;
    private static String mLevel;

    /**
     * Cached on first use from videosFrag and reused on later calls.
     */
    private VideoLinksFragment chapterVideolinksFragment;

    private Fragment videosFrag;
    private WonderPublishApplication application;

    /**
     * Assigned only in the non-shop branch; in shop view it keeps whatever an earlier call left.
     */
    private List<String> mVideoResIdList;

    /**
     * chapterIndex is a zero-based index into the book's chapter list; response is expected to
     * carry a "results" array of resource objects.
     */
    private void prepareVideolinksFragment(int chapterIndex, JSONObject response) {

        // All six lists grow only in the "Reference Videos" case, one element each per video, so
        // index i names the same video in every list.
        List<String> videoLinksList = new ArrayList<>();
        List<String> videoNameList = new ArrayList<>();
        List<String> mVideoResId = new ArrayList<>();
        List<String> videoPlayerList = new ArrayList<>();
        List<Boolean> mIsSharable = new ArrayList<>();
        List<ChapterElementsModel> mElementsModelList = new ArrayList<>();


        // videosFrag must hold a VideoLinksFragment before the first call; the cast happens once
        // and the result is reused.
        if(chapterVideolinksFragment==null)
        {
            chapterVideolinksFragment = (VideoLinksFragment) videosFrag;
        }
        // Done on every call, so the fragment always gets the activity's current customSnackBar.
        chapterVideolinksFragment.setCustomSnackBar(customSnackBar);
        application = WonderPublishApplication.getInstance();

        // The two branches differ only in slot and in updating mVideoResIdList.
        if (mShopView) {
            WonderQuizFinder wonderQuiz = application.getSlotData(WonderPublishApplication.SLOT_ONE);
            if (wonderQuiz != null) {
                WonderBook book = wonderQuiz.findBook(mBookId);
                // The null check below runs on the value returned by setOfferPrice, so both a book
                // findBook could not locate and a null from that call end with the toast.
                book = BookContentActivity.this.setOfferPrice(book);

                if (book == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }

                // chapterIndex 0 selects the first chapter; the fragment later receives it as "0",
                // not "1".
                WonderBookChapter chapter = (WonderBookChapter) book.getChapters().get(chapterIndex);
                String mChapName = (chapterIndex + 1) + ". " + chapter.getTitle();


                // When "results" is absent the loop is skipped, but the fragment is still called
                // with empty lists.
                JSONArray results = WSResponseParser.getOptionalArray(response, "results");

                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject chapterResourcesResponse = results.getJSONObject(i);
                            // Only ids of collected videos enter mVideoResId, so a repeated video
                            // entry is skipped. A missing id reads as "", so a second video
                            // without an id is skipped too.
                            if (mVideoResId.contains(chapterResourcesResponse.optString("id"))) {
                                continue;
                            }
                            String type = chapterResourcesResponse.optString("resType");
                            // These replaced forms survive only if decoding below throws; decoding
                            // works from the raw value, not from them.
                            String videoUrl = chapterResourcesResponse.optString("resLink").replaceAll("#", ":").replaceAll("~", ",");
                            String videoName = chapterResourcesResponse.optString("resName").replaceAll("~", ",");

                            try {
                                // Decoded values are written back into the JSON object so the
                                // ChapterElementsModel built from it holds the decoded link and
                                // name. For example "a%20b" becomes "a b".
                                videoUrl = URLDecoder.decode(chapterResourcesResponse.optString("resLink"), "UTF-8");
                                chapterResourcesResponse.put("resLink", videoUrl);
                                videoName = URLDecoder.decode(chapterResourcesResponse.optString("resName"), "UTF-8");
                                chapterResourcesResponse.put("resName", videoName);

                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }
                            // A missing resType reads as "" and falls to default.
                            switch (type) {

                                case "Reference Videos":
                                    videoLinksList.add(videoUrl);
                                    videoNameList.add(videoName);
                                    // Built after the write-back, so the model carries the decoded
                                    // values.
                                    mElementsModelList.add((ChapterElementsModel) WSResponseParser.fromJson(chapterResourcesResponse.toString(), ChapterElementsModel.class));
                                    mVideoResId.add(chapterResourcesResponse.optString("id"));
                                    if (chapterResourcesResponse.has("videoPlayer")){
                                        String videoPlayer = chapterResourcesResponse.optString("videoPlayer");
                                        videoPlayerList.add(videoPlayer);
                                    }
                                    else {
                                        // The literal "null" placeholder keeps videoPlayerList
                                        // aligned with the other lists when an entry has no
                                        // player.
                                        videoPlayerList.add("null");
                                    }

                                    // Empty, missing or literal "null" sharing adds true: inside
                                    // this branch the value can never equal "createdbyuser". Any
                                    // other value, such as "createdbyuser" or "public", adds
                                    // false.
                                    if (chapterResourcesResponse.optString("sharing")==null || chapterResourcesResponse.optString("sharing").isEmpty()||chapterResourcesResponse.optString("sharing").equalsIgnoreCase("null")) {
                                        boolean isShareable = !(chapterResourcesResponse.optString("sharing").equalsIgnoreCase("createdbyuser"));

                                        mIsSharable.add(isShareable);
                                    } else {
                                        boolean isShareable = false;

                                        mIsSharable.add(isShareable);
                                    }

                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;




                                // Non-video resources only refresh the four metadata fields; they
                                // add nothing to the lists.
                                default:
                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");

                                    break;

                            }

                        } catch (JSONException e) {
                            // A failing entry is logged and skipped; the loop continues with the
                            // next one.
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }

                // getChapterDesc receives the chapter's ID (held in bookID), not the book's.
                String bookID = chapter.getID();
                String chapDesc = getChapterDesc(bookID);

                mChapterId = chapter.getID();
                // Zero-based: index 2 stores "2".
                mChapterNo = String.valueOf(chapterIndex);

                chapterVideolinksFragment.setupResIds(mVideoResId);
                chapterVideolinksFragment.setIsSharable(mIsSharable);
                // mBook is read here, not the book looked up above.
                chapterVideolinksFragment.setBookName(mBook.getTitle());

                // The parallel lists go in together with the metadata left by the last processed
                // entry and the chapter's own ID, number and book ID.
                chapterVideolinksFragment.onVideoLinkRequest(videoNameList, videoLinksList,videoPlayerList, mSyllabus, mGrade, mSubject,mLevel, chapter.getTitle(), chapter.getID(), String.valueOf(chapterIndex), chapDesc, mShopView, chapter.getBookID(),mElementsModelList);

            } else {
                // Without slot data the fragment is left untouched and only the toast appears.
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
        else {

            // Same processing as the shop branch, against the non-shop slot.
            WonderQuizFinder wonderQuiz = application.getSlotData(WonderPublishApplication.SLOT_ZERO);

            if (wonderQuiz != null) {
                WonderBook book = wonderQuiz.findBook(mBookId);
                book = BookContentActivity.this.setOfferPrice(book);

                if (book == null) {
                    Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
                    return;
                }

                WonderBookChapter chapter = (WonderBookChapter) book.getChapters().get(chapterIndex);
                String mChapName = (chapterIndex + 1) + ". " + chapter.getTitle();

                JSONArray results = WSResponseParser.getOptionalArray(response, "results");
                if (results != null) {
                    for (int i = 0; i < results.length(); i++) {
                        try {
                            JSONObject chapterResourcesResponse = results.getJSONObject(i);
                            if (mVideoResId.contains(chapterResourcesResponse.optString("id"))) {
                                continue;
                            }
                            String type = chapterResourcesResponse.optString("resType");
                            String videoUrl = chapterResourcesResponse.optString("resLink").replaceAll("#", ":").replaceAll("~", ",");
                            String videoName = chapterResourcesResponse.optString("resName").replaceAll("~", ",");

                            try {
                                videoUrl = URLDecoder.decode(chapterResourcesResponse.optString("resLink"), "UTF-8");
                                chapterResourcesResponse.put("resLink", videoUrl);
                                videoName = URLDecoder.decode(chapterResourcesResponse.optString("resName"), "UTF-8");
                                chapterResourcesResponse.put("resName", videoName);

                            } catch (UnsupportedEncodingException e) {
                                Log.e("BookContentActivity", "UnsupportedEncodingException", e);
                            } catch (IllegalArgumentException e) {
                                Log.e("BookContentActivity", "IllegalArgumentException", e);
                            }

                            switch (type) {

                                case "Reference Videos":
                                    videoLinksList.add(videoUrl);
                                    videoNameList.add(videoName);
                                    mElementsModelList.add((ChapterElementsModel) WSResponseParser.fromJson(chapterResourcesResponse.toString(), ChapterElementsModel.class));
                                    mVideoResId.add(chapterResourcesResponse.optString("id"));
                                    if (chapterResourcesResponse.has("videoPlayer")){
                                        String videoPlayer = chapterResourcesResponse.optString("videoPlayer");
                                        videoPlayerList.add(videoPlayer);
                                    }
                                    else {
                                        videoPlayerList.add("null");
                                    }

                                        // Same sharing rule as the shop branch: empty or "null"
                                        // gives true, any other value gives false.
                                        if (chapterResourcesResponse.optString("sharing")==null || chapterResourcesResponse.optString("sharing").isEmpty()||chapterResourcesResponse.optString("sharing").equalsIgnoreCase("null")) {
                                            boolean isShareable = !(chapterResourcesResponse.optString("sharing").equalsIgnoreCase("createdbyuser"));

                                            mIsSharable.add(isShareable);
                                        } else {
                                            boolean isShareable = false;

                                            mIsSharable.add(isShareable);
                                        }

                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;

                                default:
                                    mSyllabus = chapterResourcesResponse.optString("syllabus");
                                    mGrade = chapterResourcesResponse.optString("grade");
                                    mSubject = chapterResourcesResponse.optString("subject");
                                    mLevel = chapterResourcesResponse.optString("level");
                                    break;

                            }


                        } catch (JSONException e) {
                            // A failing entry is logged and skipped, as in the shop branch.
                            Log.e("BookContentActivity", "JSONException", e);
                        }
                    }
                }

                String bookID = chapter.getID();
                String chapDesc = getChapterDesc(bookID);

                // Stored the same way as in the shop branch, with the zero-based index as the
                // chapter number.
                mChapterId = chapter.getID();
                mChapterNo = String.valueOf(chapterIndex);

                chapterVideolinksFragment.setupResIds(mVideoResId);
                chapterVideolinksFragment.setIsSharable(mIsSharable);
                chapterVideolinksFragment.setBookName(mBook.getTitle());

                mVideoResIdList = new ArrayList<>();
                // After this, mVideoResIdList refers to the same list object passed to setupResIds
                // above.
                mVideoResIdList = mVideoResId;
                // Identical to the shop branch call, with mShopView false.
                chapterVideolinksFragment.onVideoLinkRequest(videoNameList, videoLinksList,videoPlayerList, mSyllabus, mGrade, mSubject,mLevel, chapter.getTitle(), chapter.getID(), String.valueOf(chapterIndex), chapDesc,mShopView, chapter.getBookID(),mElementsModelList);

            } else {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
