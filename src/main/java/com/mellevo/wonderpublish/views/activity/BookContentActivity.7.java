/*
 * Builds the numbered section list for one chapter of the current book and hands it to the chapter
 * sections fragment. prepareSectionsFragment looks the book up by mBookId in the application's
 * slot data. When mShopView is set it reads SLOT_ONE and falls back to SLOT_ZERO if that chapter
 * has no notes; otherwise it reads SLOT_ZERO only. The book id, shop flag, section list and found
 * book are static, so every instance of the activity shares them. mBookId and mShopView must be
 * set before the method is called.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.models.WonderQuizFinder;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Registers as the interaction listener for each chapter fragment type so those fragments can call
 * back into this activity.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener,
        ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener,
        VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener,
        FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener,
        QAFragment.OnFragmentInteractionListener,
        ShareNotesFragment.OnFragmentInteractionListener, AllElementsFragment.OnFragmentInteractionListener,
        AllElementsFragmentWA.OnFragmentInteractionListener,
        RevisionFragment.noInternetListener {

    /**
     * Both arrays are rebuilt to the chapter's section count on each call and passed together;
     * only the titles are filled in.
     */
    private String[] mChapterTitles, mChapterDescs;
    private ChapterSectionsFragment chapterSectionsFragment;

    /**
     * Static, so it is shared across activity instances; it is reset on every call before the
     * lookup.
     */
    private static List<WonderNotes> mBookSectionList;
    private WonderPublishApplication application;
    /**
     * Selects which slot is read first: true means SLOT_ONE with a fallback, false means SLOT_ZERO
     * alone.
     */
    private static boolean mShopView;

    private static WonderBook mBook;

    private static String mBookId;

    /**
     * position is the zero-based chapter index and must lie within the found book's chapter list,
     * because the chapter is fetched with get(position).
     */
    private void prepareSectionsFragment(int position) {
        // Starts from an empty list, so a chapter without usable notes produces zero titles
        // instead of the previous chapter's sections.
        mBookSectionList = new ArrayList<>();
        // The fragment is created once and reused by later calls.
        if (chapterSectionsFragment == null) {
            chapterSectionsFragment = new ChapterSectionsFragment();
        }

        application = WonderPublishApplication.getInstance();
        if (mShopView) {

                WonderQuizFinder wonderQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ONE);
                if (wonderQuizFinder != null){
                    WonderBook foundBook = wonderQuizFinder.findBook(mBookId);
                    // Fall back to the other slot when the shop copy has no notes for this chapter
                    if (wonderQuizFinder.findBook(mBookId).getChapters().get(position).getNotes() == null ||
                            wonderQuizFinder.findBook(mBookId).getChapters().get(position).getNotes().isEmpty()) {
                        // The fallback book replaces the shop copy entirely, so the chapter, mBook
                        // and the offer-price step all use the SLOT_ZERO book from here on.
                        foundBook = application.getSlotData(WonderPublishApplication.SLOT_ZERO).findBook(mBookId);
                    }

                    // Returning early leaves mBook, the title arrays and the fragment untouched
                    // from any earlier call.
                    if (foundBook ==null) return;
                    foundBook = setOfferPrice(foundBook);
                    WonderBookChapter book = foundBook.getChapters().get(position);
                    // This path also requires a non-null first note; otherwise the list stays
                    // empty.
                    if (book.getNotes() != null && book.getNotes().size() > 0 && book.getNotes().get(0) != null) {
                        mBookSectionList = book.getNotes();
                    }
                    int totalSections = mBookSectionList.size();
                    mChapterTitles = new String[totalSections];
                    mChapterDescs = new String[totalSections];
                    for (int i = 0; i < totalSections; i++) {
                        // Titles are numbered chapter.section from one. For example, position 2
                        // and i 0 give "3.1" followed by three spaces and the resource name.
                        mChapterTitles[i] = (position + 1) + "." + (i + 1) + "   " + mBookSectionList.get(i).getRescName();
                    }
                    // mBook is updated only after the lookup succeeds.
                    mBook = foundBook;
                    chapterSectionsFragment.onSectionRequest(mChapterTitles, mChapterDescs, "");

                }



        } else {

            WonderQuizFinder wonderQuizFinder = application.getSlotData(WonderPublishApplication.SLOT_ZERO);
            if (wonderQuizFinder != null){
                WonderBook foundBook = wonderQuizFinder.findBook(mBookId);
                if (foundBook ==null) return;
                foundBook = setOfferPrice(foundBook);
                WonderBookChapter book = foundBook.getChapters().get(position);
                // Unlike the shop path, this check does not test the first note for null.
                if (book.getNotes() != null && book.getNotes().size() > 0) {
                    mBookSectionList = book.getNotes();
                }
                int totalSections = mBookSectionList.size();
                mChapterTitles = new String[totalSections];
                mChapterDescs = new String[totalSections];
                for (int i = 0; i < totalSections; i++) {
                    mChapterTitles[i] = (position + 1) + "." + (i + 1) + "   " + mBookSectionList.get(i).getRescName();
                }
                mBook = foundBook;
                chapterSectionsFragment.onSectionRequest(mChapterTitles, mChapterDescs, "");
            }

        }

    }

}
