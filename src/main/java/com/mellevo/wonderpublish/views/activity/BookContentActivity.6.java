/*
 * Fills three chapter panels (shared notes, questions and answers, and revision items) for the
 * book whose id is in mBookId. Each method reads the application's slot cache, using SLOT_ONE when
 * mShopView is set and SLOT_ZERO otherwise, then looks up the book and takes its chapter at
 * grpPosition. Notes come from the chapter's own shareable-notes list. Q&A and revision items are
 * filtered from the "results" array of a JSONObject passed in by the caller. The resulting
 * parallel lists or arrays are handed to the matching fragment. Most of the state (book id, shop
 * flag, context, chapter id) is static, so every instance of this activity shares it. The fragment
 * fields shareNotesFrag and qaFragment must already hold fragments of the right type before the
 * first call, because each method casts them once and then calls into them.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.CustomViewPager;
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

// Logic: When Your Books is selected, get SLOT_ZERO, when shop get SLOT_ONE
public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener, ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener, WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener, RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    /**
     * Set again from WonderPublishApplication.getInstance() at the start of each prepare method,
     * so it is never read while unset inside them.
     */
    private WonderPublishApplication application;
    /**
     * Static lookup key passed to findBook in every slot, and to the Q&A and revision fragments;
     * every instance of this activity shares one value.
     */
    private static String mBookId;
    /**
     * When true, the revision method leaves the pager on its current page even for read requests.
     */
    public static boolean showOnlyAllTab=false;

    /**
     * Set only by prepareNotesFragment, to the book found in the active slot.
     */
    private static WonderBook mBook;
    private CustomViewPager mSectionsViewPager;

    private static Boolean mUserLoggedIn;
    /**
     * Chooses the data source for every prepare method: true reads SLOT_ONE, false reads
     * SLOT_ZERO.
     */
    private static boolean mShopView;
    /**
     * Must hold a QAFragment when prepareQAFragment first runs, since it is cast there and then
     * called.
     */
    private static Fragment qaFragment;
    private ShareNotesFragment shareNotesFragment;
    /**
     * Must hold a ShareNotesFragment when prepareNotesFragment first runs; the cast result is kept
     * in shareNotesFragment.
     */
    private Fragment shareNotesFrag;
    /**
     * Rebuilt on every notes request, so notes from a previously shown chapter never carry over.
     */
    private static List<WonderNotes> mBookNotesList;
    /**
     * Used only as the context for the "could not retrieve data" Toasts.
     */
    private static Context mContext;
private QAFragment chapterQAFragment;
    private RevisionFragment chapterRevisionFragment;
    /**
     * Title, date and author arrays are parallel: index i in each describes the same note.
     */
    private String[] mNotesTitles;
    private String[] mNotesDateTime;
    private String[] mNotesAuthors;
    /**
     * Holds the resource-id list from the last non-shop revision request; the shop branch never
     * updates it.
     */
    private List<String> mRevisionResIdList;
    /**
     * Holds the topicId of the last results entry read, of any type, and is parsed with
     * Integer.valueOf when the revision fragment is called.
     */
    private static String mChapterId;
    /**
     * When true, and showOnlyAllTab is false, a revision request also moves the pager to item 2.
     */
    private boolean isFromReadRequest=false;

    /**
     * grpPosition is the zero-based index into the book's chapter list. If the slot or the book is
     * missing, the method returns silently, without the Toast the other two methods show.
     */
    private void prepareNotesFragment(int grpPosition){
        // Starting from an empty list means that a chapter with no usable notes yields zero-length
        // arrays, and the fragment is still called with them.
        mBookNotesList = new ArrayList<>();
        // The cast happens only once; later calls reuse the same ShareNotesFragment reference.
        if (shareNotesFragment == null) {
            shareNotesFragment = (ShareNotesFragment) shareNotesFrag;
        }
        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null) return;
            book = application.getSlotData(WonderPublishApplication.SLOT_ONE).findBook(mBookId);
            if (book == null) return;
            book = setOfferPrice(book);
            // get throws if grpPosition is outside the chapter list, so callers must pass a valid
            // index.
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            // Notes are used only when the list is non-empty and its first entry is non-null; a
            // list whose first element is null is treated as having no notes.
            if (chapter.getShareableNotes().size() > 0 && chapter.getShareableNotes().get(0) != null) {

                mBookNotesList = chapter.getShareableNotes();
            }
            String[] notesTitles = new String[mBookNotesList.size()];
            String[] notesDateTime = new String[mBookNotesList.size()];
            String[] notesAuthors = new String[mBookNotesList.size()];
            // Copies each note into the three arrays at the same index; with two notes, index 0
            // gets note 0's name, creation date and author, and index 1 gets note 1's.
            for (int i = 0; i < notesTitles.length; i++) {
                notesTitles[i] = mBookNotesList.get(i).getRescName();
                notesDateTime[i] = mBookNotesList.get(i).getDateCreated();
                notesAuthors[i] = mBookNotesList.get(i).getAuthor();
            }
            mNotesTitles = notesTitles;
            mNotesDateTime = notesDateTime;
            mNotesAuthors = notesAuthors;
            mBook = book;

            shareNotesFragment.onNotesRequest(notesTitles, notesDateTime, notesAuthors, "");
        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null) return;
            book = application.getSlotData(WonderPublishApplication.SLOT_ZERO).findBook(mBookId);
            if (book == null) return;
            book = setOfferPrice(book);
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            if (chapter.getShareableNotes().size() > 0 && chapter.getShareableNotes().get(0) != null) {

                mBookNotesList = chapter.getShareableNotes();
            }
            String[] notesTitles = new String[mBookNotesList.size()];
            String[] notesDateTime = new String[mBookNotesList.size()];
            String[] notesAuthors = new String[mBookNotesList.size()];
            for (int i = 0; i < notesTitles.length; i++) {
                notesTitles[i] = mBookNotesList.get(i).getRescName();
                notesDateTime[i] = mBookNotesList.get(i).getDateCreated();
                notesAuthors[i] = mBookNotesList.get(i).getAuthor();
            }
            mNotesTitles = notesTitles;
            mNotesDateTime = notesDateTime;
            mNotesAuthors = notesAuthors;
            mBook = book;

            shareNotesFragment.onNotesRequest(notesTitles, notesDateTime, notesAuthors, "");
        }
    }

    /**
     * Keeps only results entries whose resType is "QA" and builds three parallel lists from them:
     * q holds the decoded resName, qa holds topicName, and a holds resLink. Entries of other types
     * are ignored.
     */
    private void prepareQAFragment(int grpPosition,JSONObject object) {

        // All three lists grow together, one element each per QA entry, so index i in q, qa and a
        // always refers to the same question.
        List<String> q = new ArrayList<>();
        List<String> a = new ArrayList<>();
        List<String> qa = new ArrayList<>();


        if (chapterQAFragment == null) {
            chapterQAFragment = (QAFragment) qaFragment;
        }

        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ONE).findBook(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            // The displayed chapter label is one-based; for grpPosition 0 and title "Motion" it
            // becomes "1. Motion".
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            // When the response has no results array this yields null, the loop is skipped, q
            // stays empty and the fragment is not called.
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject res = resultsArray.getJSONObject(i);
                        String rescType = res.optString("resType");
                        // The tilde-to-comma value is replaced by the URL-decoded raw name when
                        // decoding succeeds. It survives only when decode throws, for example on a
                        // malformed % sequence. Decoding turns "Newton%27s+Laws" into "Newton's
                        // Laws".
                        String resName = res.optString("resName").replaceAll("~", ",");
                        String chapterDesc = res.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(res.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(res.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        // resType comes from optString, so a missing field gives an empty string,
                        // which matches no case.
                        switch (rescType) {
                            case "QA":
                                a.add(res.optString("resLink"));
                                q.add(resName);
                                qa.add(res.optString("topicName"));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // With no QA entries the fragment is not called at all, so whatever it showed before
            // stays on screen.
            if (q.size()>0){
                chapterQAFragment.onQARequest(q, qa, a, mBookId, grpPosition, chapterName);
            }

        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ZERO).findBook(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject res = resultsArray.getJSONObject(i);
                        String rescType = res.optString("resType");
                        String resName = res.optString("resName").replaceAll("~", ",");
                        String chapterDesc = res.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(res.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(res.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "QA":
                                a.add(res.optString("resLink"));
                                q.add(resName);
                                qa.add(res.optString("topicName"));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            if (q.size()>0){
                chapterQAFragment.onQARequest(q, qa, a, mBookId, grpPosition, chapterName);
            }
        }
    }



    /**
     * Keeps only "KeyValues" entries and builds five parallel lists from them: res holds the
     * decoded name, topicName, resID holds the id, date holds the value of the "syllabus" field,
     * and isShareable holds a flag. These go to a RevisionFragment along with the chapter id and
     * label. Unlike the other two methods, the fragment is always called, even when no entries
     * matched.
     */
    private void prepareRevisionFragment(int grpPosition,JSONObject object) {

        List<String> res = new ArrayList<>();
        List<String> topicName = new ArrayList<>();
        List<String> resID = new ArrayList<>();
        List<String> date = new ArrayList<>();
        List<Boolean> isShareable = new ArrayList<>();


        // The fragment is created here with the current static login and shop flags, rather than
        // cast from an existing field; it is built only once.
        if (chapterRevisionFragment == null) {
            chapterRevisionFragment = RevisionFragment.newInstance(mUserLoggedIn,mShopView);
        }

        application = WonderPublishApplication.getInstance();
        WonderBook book;
        WonderBookChapter chapter;

        if (mShopView) {
            if (application.getSlotData(WonderPublishApplication.SLOT_ONE) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ONE).findBook(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            if(resultsArray!=null) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject revision = resultsArray.getJSONObject(i);
                        // Overwritten for every entry, so the last entry's topicId wins. With an
                        // empty or absent results array, the value left by an earlier call is
                        // kept.
                        mChapterId = revision.optString("topicId");
                        String rescType = revision.optString("resType");
                        String resName = revision.optString("resName").replaceAll("~", ",");
                        String chapterDesc = revision.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(revision.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(revision.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "KeyValues":
                                resID.add(revision.optString("id"));
                                res.add(resName);
                                topicName.add(revision.optString("topicName"));
                                date.add(revision.optString("syllabus"));
                                String sharing=revision.optString("sharing");
                                // An entry counts as shareable only when its sharing field is
                                // blank or the literal text "null". Any other value, such as
                                // "createdbyuser" or "public", gives false.
                                if((sharing==null||revision.optString("sharing").isEmpty()||"null".equalsIgnoreCase(revision.optString("sharing"))) && !revision.optString("sharing").equalsIgnoreCase("createdbyuser"))
                                    isShareable.add(true);
                                else {
                                    isShareable.add(false);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // The flags are passed in the same order as the res, topicName and resID lists that
            // follow.
            chapterRevisionFragment.setIsSharable(isShareable);
            // Integer.valueOf throws NumberFormatException if mChapterId is null or not numeric,
            // for instance when no entry has ever supplied a topicId.
            chapterRevisionFragment.onRevisionRequest(this, res, topicName, resID, mBookId,
                   Integer.valueOf(mChapterId), chapterName,date);
            // Item 2 of the pager is chosen only after the revision data has been handed over, so
            // the page opens already filled.
            if(isFromReadRequest&&!showOnlyAllTab){
                mSectionsViewPager.setCurrentItem(2);
            }

        } else {
            if (application.getSlotData(WonderPublishApplication.SLOT_ZERO) == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            book = setOfferPrice(application.getSlotData(WonderPublishApplication.SLOT_ZERO).findBook(mBookId));
            if (book == null)
            {
                Toast.makeText(mContext, R.string.could_not_retrieve_data_for_chapter,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            chapter = (WonderBookChapter) book.getChapters().get(grpPosition);
            String chapterName=(grpPosition+1)+". "+chapter.getTitle();
            JSONArray resultsArray = WSResponseParser.getOptionalArray(object, "results");
            // The added length check changes nothing, because a zero-length array would not run
            // the loop anyway.
            if(resultsArray!=null&& resultsArray.length()>0) {
                for (int i = 0; i < resultsArray.length(); i++) {
                    try {
                        JSONObject revision = resultsArray.getJSONObject(i);
                        mChapterId = revision.optString("topicId");
                        String rescType = revision.optString("resType");
                        String resName = revision.optString("resName").replaceAll("~", ",");
                        String chapterDesc = revision.optString("chapterDesc").replaceAll("~", ",");
                        try {
                            resName = URLDecoder.decode(revision.optString("resName"), "UTF-8");
                            chapterDesc = URLDecoder.decode(revision.optString("chapterDesc"), "UTF-8");
                        }catch (UnsupportedEncodingException e){
                            Log.e("BookContentActivity","UnsupportedEncodingException",e);
                        }
                        catch (IllegalArgumentException e) {
                            Log.e("BookContentActivity","IllegalArgumentException",e);
                        }
                        switch (rescType) {
                            case "KeyValues":
                                resID.add(revision.optString("id"));
                                res.add(resName);
                                topicName.add(revision.optString("topicName"));
                                date.add(revision.optString("syllabus"));
                                if((revision.optString("sharing")==null||revision.optString("sharing").isEmpty()||"null".equalsIgnoreCase(revision.optString("sharing"))) && !revision.optString("sharing").equalsIgnoreCase("createdbyuser"))
                                    isShareable.add(true);
                                else {
                                    isShareable.add(false);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("BookContentActivity","JSONException",e);
                    }
                }
            }
            // After the second assignment, mRevisionResIdList is the same list object that is
            // passed to the fragment below.
            mRevisionResIdList=new ArrayList<>();
            mRevisionResIdList=resID;
            chapterRevisionFragment.setIsSharable(isShareable);
            chapterRevisionFragment.onRevisionRequest(this, res, topicName, resID, mBookId,
                     Integer.valueOf(mChapterId), chapterName,date);
            if(isFromReadRequest&&!showOnlyAllTab){
                mSectionsViewPager.setCurrentItem(2);
            }
        }
    }



}
