/*
 * Turns the current chapter into a web search URL and opens it in WebLinkResourceWebView.
 * searchRelatedRefs first checks for a network, then takes the chapter at selectedChapter from the
 * static mBook and asks getChapterDesc for its description. If a usable description comes back,
 * the search is that description and shareContext is ignored. Otherwise the query is built from
 * the static level, grade, subject and syllabus fields plus chapterName, and shareContext picks
 * the suffix. Every launch sends the same set of extras, so the caller must set those fields
 * before searching.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.processing.NetworkChecker;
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
import java.util.List;

/**
 * The activity is the listener for each chapter fragment's interaction interface and for
 * RevisionFragment's no-internet callback, so those fragments report back to this one object.
 */
public class BookContentActivity extends BaseActivity implements View.OnClickListener, ChapterSectionsFragment.OnFragmentInteractionListener,
        ChapterActivitiesFragment.OnFragmentInteractionListener, VideoLinksFragment.OnFragmentInteractionListener,
        WebLinksFragment.OnFragmentInteractionListener, FlashCardFragment.OnFragmentInteractionListener,
        RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener,
        AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {
    /**
     * These book-level values are static, so every instance of this activity shares them and they
     * outlive any one instance. searchRelatedRefs only reads them, so they must already hold the
     * current book's values when a search starts.
     */
    private static String mBookId;
    private static WonderBook mBook;
    /**
     * generalQuery, worksheets and questions keep the last URL built for their context. Each
     * branch resets its own field to the bare search prefix before appending, so an earlier search
     * never carries over.
     */
    private static String generalQuery;
    private static String mLevel;
    private static String mGrade;
    private static String mSubject;
    private static String mSyllabus;
    /**
     * Refilled from mBook on every search, so it always matches the book currently held in the
     * static field.
     */
    private static List<WonderBookChapter> mBookChapterList;
    private static String mChapterId;
    private static boolean mShopView;
    private static String worksheets;
    private static String questions;
    /**
     * Index into mBookChapterList of the chapter whose description is looked up. A value at or
     * past the list size skips the lookup and forces the metadata-based query.
     */
    private int selectedChapter;
    /**
     * Used both as a query term and as the chapterName extra. It is left out of the query when it
     * is null, empty or the text "null".
     */
    private String chapterName;

    /**
     * shareContext is compared without regard to case against "related refs", "worksheets" and
     * "questions". It only matters when no description is found; any other value then launches
     * nothing.
     */
    private void searchRelatedRefs(String shareContext){
        NetworkChecker networkChecker = new NetworkChecker();
        // Without a network the only effect is the dialog at the end of this method; no query is
        // built and no activity starts.
        if (networkChecker.isNetworkAvailable(this)) {
            // Starting empty means that an empty chapter list or an out-of-range index falls
            // through to the metadata-built query.
            String chapDesc = "";
            // If mBook is null, nothing happens at all: no search and no dialog.
            if (mBook != null) {
                mBookChapterList = mBook.getChapters();
                if (mBookChapterList != null && mBookChapterList.size() > 0) {
                    // Guards get(selectedChapter) from reading past the end of the list.
                    if (selectedChapter < mBookChapterList.size()) {
                        chapDesc = getChapterDesc(mBookChapterList.get(selectedChapter).getID());
                    }
                }
                // The text "null" is treated as absent, the same as null or empty. The same
                // three-part test guards every metadata field below, so a stored "null" never
                // reaches the query.
                if (chapDesc != null && !chapDesc.isEmpty() && !chapDesc.equalsIgnoreCase("null")) {
                    generalQuery = "https://www.google.com/search?q=" + chapDesc;
                    Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                    intent.putExtra("search_query", generalQuery);
                    intent.putExtra("chapterId", mChapterId);
                    intent.putExtra("chapterName", chapterName);
                    intent.putExtra("resourceContext", "web");
                    intent.putExtra("shopView", mShopView);
                    intent.putExtra("intent", "webref");
                    intent.putExtra("bookId", mBookId);
                    // The real description is forwarded here, while the metadata paths below send
                    // the literal "null" under this key.
                    intent.putExtra("chapDesc", chapDesc);
                    intent.putExtra("level", mLevel);
                    intent.putExtra("grade", mGrade);
                    intent.putExtra("subject", mSubject);
                    intent.putExtra("syllabus", mSyllabus);
                    startActivity(intent);
                } else {
                    // Without a chapter description the query is built from the book's level, grade, subject, chapter and syllabus
                    if (shareContext.equalsIgnoreCase("related refs")) {
                        generalQuery = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSyllabus + "+";
                                }
                                // The "'solutions'" suffix is added only for school level; the
                                // other two branches of this context end at the chapter name.
                                generalQuery = generalQuery + "'solutions'";
                            } else {
                                // Outside school level the order is syllabus, grade, subject,
                                // chapter, and the grade has no "Class " prefix. Level college,
                                // syllabus CBSE, grade 12, subject Physics and chapter Optics
                                // gives "...q=CBSE+12+Physics+Optics".
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    generalQuery = generalQuery + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    // The chapter name gets no trailing "+". If it is absent, the
                                    // query ends in the "+" left by the previous field.
                                    generalQuery = generalQuery + chapterName;
                                }
                            }
                        }else{
                            // A missing level uses the same order as the non-school branch.
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                generalQuery = generalQuery + chapterName;
                            }
                        }
                        // Logs the final URL so the built query can be checked in logcat.
                        Log.d("BookContentActivity", "general search query: " + generalQuery);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", generalQuery);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        // "null" is sent because the query was built from metadata. It matches the
                        // sentinel this code treats as absent.
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        startActivity(intent);
                    } else if (shareContext.equalsIgnoreCase("worksheets")) {
                        // Built in the same field order as the related-refs query. Here, though,
                        // the suffix is appended after the level branches, so every level gets it.
                        worksheets = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSyllabus + "+";
                                }
                            } else {
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    worksheets = worksheets + chapterName;
                                }
                            }
                        }else{
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                worksheets = worksheets + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                worksheets = worksheets + chapterName;
                            }
                        }
                        // Appended whatever the level. In the non-school and missing-level paths
                        // it follows the chapter name directly with no "+" between them.
                        worksheets = worksheets + "'worksheets’";
                        Log.d("BookContentActivity", "worksheet search query: " + worksheets);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", worksheets);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        startActivity(intent);
                    }else if (shareContext.equalsIgnoreCase("questions")) {
                        // The same construction as worksheets, with a different suffix.
                        questions = "https://www.google.com/search?q=";
                        if(mLevel!=null && !mLevel.isEmpty() && !mLevel.equalsIgnoreCase("null")) {
                            if (mLevel.equalsIgnoreCase("school")) {
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    questions = questions + "Class " + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    questions = questions + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    questions = questions + chapterName + "+";
                                }
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    questions = questions + mSyllabus + "+";
                                }
                            } else {
                                if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                    questions = questions + mSyllabus + "+";
                                }
                                if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                    questions = questions + mGrade + "+";
                                }
                                if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                    questions = questions + mSubject + "+";
                                }
                                if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                    questions = questions + chapterName;
                                }
                            }
                        }else{
                            if (mSyllabus != null && !mSyllabus.isEmpty() && !mSyllabus.equalsIgnoreCase("null")) {
                                questions = questions + mSyllabus + "+";
                            }
                            if (mGrade != null && !mGrade.isEmpty() && !mGrade.equalsIgnoreCase("null")) {
                                questions = questions + mGrade + "+";
                            }
                            if (mSubject != null && !mSubject.isEmpty() && !mSubject.equalsIgnoreCase("null")) {
                                questions = questions + mSubject + "+";
                            }
                            if (chapterName != null && !chapterName.isEmpty() && !chapterName.equalsIgnoreCase("null")) {
                                questions = questions + chapterName;
                            }
                        }
                        // Added for every level. For school level with grade 8 and subject Science
                        // but no chapter or syllabus, the result is "...q=Class
                        // 8+Science+'previous year question papers'".
                        questions = questions + "'previous year question papers'";
                        Log.d("BookContentActivity", "questions search query: " + questions);
                        Intent intent = new Intent(BookContentActivity.this, WebLinkResourceWebView.class);
                        intent.putExtra("search_query", questions);
                        intent.putExtra("chapterId", mChapterId);
                        intent.putExtra("chapterName", chapterName);
                        intent.putExtra("resourceContext", "web");
                        intent.putExtra("shopView", mShopView);
                        intent.putExtra("intent", "webref");
                        intent.putExtra("bookId", mBookId);
                        intent.putExtra("chapDesc", "null");
                        intent.putExtra("level", mLevel);
                        intent.putExtra("grade", mGrade);
                        intent.putExtra("subject", mSubject);
                        intent.putExtra("syllabus", mSyllabus);
                        // The metadata-built searches launch the same screen with the same extras
                        // as the description search; only search_query and chapDesc differ.
                        startActivity(intent);
                    }
                }
            }
        }else{
            // The "view_solution" key is passed for the offline case whichever shareContext was
            // requested.
            showNoNetDialog("view_solution");
        }
    }
}
