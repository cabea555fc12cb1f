/*
 * Part of a book reading screen that hosts many chapter fragments and receives their callbacks.
 * The code here does four things: it fetches server time and then opens a pending test, finds a
 * note's position in a shared section list, checks preconditions before a Google API request, and
 * loads the user's added resources for the current chapter. Static fields (section list, book id,
 * context, shop-view flag) are shared by every instance and are read by these instance methods.
 * Network callbacks hop back to the UI thread and check that the activity is still alive before
 * touching views.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.wslibrary.callbacks.AvailabilityListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.util.ServerTimeHelper;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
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

import org.joda.time.LocalDateTime;
import org.json.JSONObject;

public class BookContentActivity extends BaseActivity implements View.OnClickListener, ChapterSectionsFragment.OnFragmentInteractionListener, ChapterActivitiesFragment.OnFragmentInteractionListener, VideoLinksFragment.OnFragmentInteractionListener, WebLinksFragment.OnFragmentInteractionListener, FlashCardFragment.OnFragmentInteractionListener, RevisionFragment.OnFragmentInteractionListener, QAFragment.OnFragmentInteractionListener, ShareNotesFragment.OnFragmentInteractionListener, AllElementsFragment.OnFragmentInteractionListener, AllElementsFragmentWA.OnFragmentInteractionListener, RevisionFragment.noInternetListener {

    /**
     * Static, so it is shared across instances; getNotesIndex reads it directly and needs it to be
     * non-null.
     */
    private static List<WonderNotes> mBookSectionList;
    private static String mBookId;
    private GoogleAccountCredential mCredential;
    
    private String chapterId;
    private static Context mContext;
    
    public String selectedQuizId;
    
    public String selectedActivityType;
    private RelativeLayout userResourceUpdateView;
    private boolean isFromUpdateUserAdded = false;
    /**
     * Set only by getCurrentTime's callbacks: true after a successful fetch, false after a failed
     * one.
     */
    private boolean isServerTimeAvailable;
    /**
     * When true, getUserAddedResources skips the network load entirely and just hides the update
     * banner.
     */
    private static boolean mShopView;
    private boolean mhasTestStartDate;
    private int selectedChapter;

    // Fetches the server time; when called for a test, the test is opened once the time is known.
    private void getCurrentTime(boolean fromTest) {
        // The test opens only from onSuccess, so a fetch that fails never opens it.
        ServerTimeHelper.getInstance()
                .fetchServerTime(new ServerTimeHelper.TimeCallback() {
                    @Override
                    public void onSuccess(LocalDateTime dateTime, int statusCode) {
                        isServerTimeAvailable = true;
                        if (fromTest) {
                            // chapterId goes through Integer.parseInt here, so a non-numeric
                            // chapterId throws inside this callback. selectedActivityType and
                            // selectedQuizId must be set before getCurrentTime(true) is called.
                            checkType(selectedActivityType, "", mBookId,
                                    Integer.parseInt(chapterId), selectedQuizId,
                                    mShopView, mhasTestStartDate, false, false);
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage, int statusCode) {
                        // Nothing is retried here. The pending test simply stays unopened.
                        isServerTimeAvailable = false;
                    }
                });
    }


    /**
     * Returns the position of the first note whose ID matches notesId, ignoring case. For example,
     * with IDs ["a1", "B2"], "b2" gives 1. When no ID matches, the result is 0, which is the same
     * as a match on the first entry.
     */
    private int getNotesIndex(String notesId) {
        int index = 0;
        for (int i=0; i < mBookSectionList.size(); i++) {
            String iterNotesId = mBookSectionList.get(i).getID();
            if (iterNotesId.equalsIgnoreCase(notesId)) {
                return i;
            }
        }
        return index;
    }


    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    private void getResultsFromApi() {
        InternetConnectionChecker internetConnectionChecker = new InternetConnectionChecker();
        // Connectivity is read up front but used only after the Play Services and account checks
        // pass.
        Boolean isConnected = internetConnectionChecker.isNetworkConnected(getBaseContext());
        // The checks run in order: Play Services, then a selected account (the credential's a() is
        // non-null), then the network. Only the first failing check is acted on.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.a() == null) {
            chooseAccount();
        } else if (isConnected) {
            // A request task is created only when all three preconditions hold.
            new MakeRequestTask(mCredential).execute();
        } else {
            // Uses the static mContext, which must already be assigned.
            Toast.makeText(mContext,"No network connection available", Toast.LENGTH_SHORT).show();
        }
    }

    private void getUserAddedResources(boolean isRefresh){
        if (mShopView) {
            isFromUpdateUserAdded = false;
            userResourceUpdateView.setVisibility(View.GONE);
        } else {
            // isRefresh is passed straight to loadAddedResources, and the result arrives through
            // the three listener methods below.
            new ChapterApi().loadAddedResources(chapterId, isRefresh, new AvailabilityListener() {
                @Override
                public void availabilityStatus(boolean isAlreadyAvailable) {
                    // Each handler posts to the UI thread before touching views. It also
                    // synchronizes on the activity, so the handlers never interleave, and it skips
                    // view work if the activity is finishing or destroyed.
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            // The banner is shown only when the resources are not already
                            // available locally.
                            if(!isAlreadyAvailable && !isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onWSResultFailed(String error, int code) {
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            if(!isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.GONE);
                                // -2: shown until dismissed
                                customSnackBar.show("Couldn't get your added resources",
                                        "OK",
                                        -2,
                                        () -> customSnackBar.dismiss());
                            }
                        }
                    });
                }

                @Override
                public void onWSResultSuccess(JSONObject success, int numResources) {
                    runOnUiThread(()->{
                        synchronized (BookContentActivity.this) {
                            if(!isFinishing() && !isDestroyed()) {
                                userResourceUpdateView.setVisibility(View.GONE);
                                // A count of 0 leaves the chapter as it is. Otherwise the flag is
                                // set before the reload and stays true, because only the shop-view
                                // branch resets it.
                                if(numResources != 0) {
                                    isFromUpdateUserAdded = true;
                                    // Reloads the currently selected chapter, passing
                                    // selectedChapter as a string.
                                    getChapterContent(String.valueOf(selectedChapter));
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
