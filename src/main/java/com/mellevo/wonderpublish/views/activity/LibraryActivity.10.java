package com.mellevo.wonderpublish.views.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookProgress;
import com.android.wslibrary.models.WonderNotes;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.f_2;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomBottomSheetBehavior;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.LibraryFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;
import com.mellevo.wonderpublish.views.fragment.TestGenNumqsFragment;
import com.mellevo.wonderpublish.views.fragment.TestGeneratorFragment;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;
import com.mellevo.wonderpublish.views.fragment.UserTestFragment;
import java.util.List;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class LibraryActivity extends BaseActivity implements LibraryFragment.OnFragmentInteractionListener,
    UserBooksFragment.OnFragmentInteractionListener,
    UserTestFragment.OnFragmentInteractionListener, TestGeneratorFragment.OnFragmentInteractionListener,
    TestGenBooksFragment.OnFragmentInteractionListener, TestGenChapterFragment.OnFragmentInteractionListener,
    TestGenMCQTypeFragment.OnFragmentInteractionListener, TestGenNumqsFragment.OnFragmentInteractionListener {

  public int selectedChapter;
  WonderPrefs sharedPrefs;
  private CustomFragmentAdapter adapter;

  private WonderBook mBook;

  private String mChapterid;
  private static List<WonderNotes> mBookNotesList;
  private static List<WonderNotes> mBookSectionList;
  private String chapterName;
  private BroadcastReceiver videoDownloadReceiver;
  private BroadcastReceiver videoDownloadProgressReceiver;
  private static WonderBookProgress lastReadModel;
  private String instituteBatchId = "";
  private boolean isInstituteActive = false;

  private RelativeLayout mTestGenBottomSheet;
  private CustomViewPager testGenViewPager;
  private TestGenBooksFragment mTestGenBooksFrag;
  private TestGenChapterFragment mTestGenChapterFrag;
  private TestGenMCQTypeFragment mTestGenMCQTypeFrag;
  private TestGenNumqsFragment mTestGenNumqsFrag;
  private BottomSheetBehavior testGenBooksBottomSheetBehavior;

  /**
   * Opens PracticeActivity for a quiz. The quiz JSON goes through the static
   * BookContentActivity.quizJsonData instead of the intent, so it must be set before startActivity
   * and is shared by everything reading that field.
   */
  private void startPractice(String entry, String quizJsonData, String bookname, int chapterid, String quizid, boolean shopview, boolean isReAttempt){
    try {
      Intent intent=new Intent(this, PracticeActivity.class);

      intent.putExtra("activityType",entry);
      intent.putExtra("bookId",bookname);
      intent.putExtra("chapterid",chapterid);
      intent.putExtra("quizId",quizid);
      intent.putExtra("shopview",shopview);
      intent.putExtra("isReAttempt",isReAttempt);
      intent.putExtra("SHOW_NEW_HEADER", true);

      BookContentActivity.quizJsonData = quizJsonData;
      // Below Android N the activity is started in a new task.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      // A stored deep link is cleared before the practice screen opens so it is not acted on again
      // later.
      if (WonderPrefs.getInstance(LibraryActivity.this).getDeepLink() != null && !WonderPrefs.getInstance(LibraryActivity.this).getDeepLink().toString().isEmpty()) {
        WonderPrefs.getInstance(LibraryActivity.this).setDeepLink(null);
      }
      startActivity(intent);
    }catch (Exception e){
      Log.e("LibraryActivity", "startPractice: ",e );
    }

  }

  /**
   * Shows the test-generator bottom sheet expanded, with four pages in a fixed order: books,
   * chapters, MCQ type, number of questions. Fragments made by an earlier call are reused, but
   * each call builds a new adapter around them.
   */
  private void startTestGen(String bookList){
    mTestGenBottomSheet=findViewById(R.id.testgenlayoutcontainer);
    testGenViewPager=mTestGenBottomSheet.findViewById(R.id.testgencontainer);
    testGenBooksBottomSheetBehavior = BottomSheetBehavior.from(mTestGenBottomSheet);
    testGenBooksBottomSheetBehavior.Q(true);
    testGenBooksBottomSheetBehavior.T(BottomSheetBehavior.STATE_EXPANDED);
    testGenBooksBottomSheetBehavior.O(new CustomBottomSheetCallBack());

    adapter=new CustomFragmentAdapter(getSupportFragmentManager());

    if(mTestGenBooksFrag==null)
      mTestGenBooksFrag=TestGenBooksFragment.newInstance(bookList,"");

    if(mTestGenChapterFrag==null)
      mTestGenChapterFrag=TestGenChapterFragment.newInstance(bookList,"");

    if(mTestGenMCQTypeFrag==null)
      mTestGenMCQTypeFrag=TestGenMCQTypeFragment.newInstance(bookList,"");

    if(mTestGenNumqsFrag==null)
      mTestGenNumqsFrag=new TestGenNumqsFragment();


    adapter.addFragment(mTestGenBooksFrag,"");
    adapter.addFragment(mTestGenChapterFrag,"");
    adapter.addFragment(mTestGenMCQTypeFrag,"");
    adapter.addFragment(mTestGenNumqsFrag,"");
    // Paging by swipe is turned off, so pages change only from code; the offscreen limit of 4
    // keeps every page alive.
    testGenViewPager.setPagingEnabled(false);
    testGenViewPager.setAdapter(adapter);
    testGenViewPager.setOffscreenPageLimit(4);

  }

  /**
   * Callback for the test-generator bottom sheet: once the sheet is fully expanded, swiping is
   * re-enabled, but only when the behavior attached to the layout is a CustomBottomSheetBehavior;
   * a plain BottomSheetBehavior is left unchanged.
   */
  class CustomBottomSheetCallBack extends BottomSheetBehavior.BottomSheetCallback{

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
      if (newState == BottomSheetBehavior.STATE_EXPANDED) {
        if (testGenBooksBottomSheetBehavior instanceof CustomBottomSheetBehavior) {
          ((CustomBottomSheetBehavior) testGenBooksBottomSheetBehavior).setSwipeable(true);
        }
      }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
  }

  /**
   * Turns a server timestamp into a LocalDateTime; null or empty input gives the current time
   * instead of failing. Strings containing "UTC" are read as "EEE MMM dd HH:mm:ss zzz yyyy",
   * retried with a single-letter zone pattern if that throws; all others must match ISO form such
   * as 2020-01-31T10:15:30Z. A string matching none of these throws IllegalArgumentException from
   * the last parse.
   */
  private LocalDateTime stringToDate(String createdAt){

    if(!(createdAt!=null && !createdAt.isEmpty()))
      return LocalDateTime.now();
    if (createdAt.contains("UTC")) {
      try {
        return LocalDateTime.parse(createdAt, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss zzz yyyy"));
      } catch (IllegalArgumentException e) {
        return LocalDateTime.parse(createdAt, DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss z yyyy"));
      }
    }

    return LocalDateTime.parse(createdAt, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'"));

  }

  /**
   * Unregistering a receiver that was never registered throws IllegalArgumentException; it is
   * caught and logged so teardown continues. If the first call throws, the second receiver is not
   * unregistered.
   */
  private void unRegisterDownloadReceivers() {
    try {
      LocalBroadcastManager.getInstance(LibraryActivity.this).unregisterReceiver(videoDownloadProgressReceiver);
      LocalBroadcastManager.getInstance(LibraryActivity.this).unregisterReceiver(videoDownloadReceiver);
    } catch (IllegalArgumentException e) {
      Log.e("LibraryActivity", "onPostExecute: Receivers are not registered", e);
    }
  }

  /**
   * Stores the opened section as the user's last read book; when online the
   * section access is reported to the server first.
   */
  private void updateSectionAccess(String sectionTitle,int position,boolean shareableStatus){
    // Offline path: the last-read record is built and saved locally at once with finished set to
    // false, and the method returns without contacting the server.
    if (!new InternetConnectionChecker().isNetworkConnected(this)) {
      if (lastReadModel == null) {
        lastReadModel = new WonderBookProgress();
      }
      if(shareableStatus){
        // With shareable notes the entry comes from mBookNotesList, otherwise from
        // mBookSectionList; a null or empty list saves nothing. position must be a valid index
        // into the chosen list and selectedChapter into the book's chapters, and the note ID must
        // be numeric text or Integer.valueOf throws.
        if(!(mBookNotesList!=null && mBookNotesList.size()>0)){
          return;
        }
        lastReadModel.setBook(mBook);
        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
        lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getShareableNotes());
        // The chapter index is stored as the page count and the list position as the page index;
        // the note's ID becomes the page number.
        lastReadModel.setPageCount(selectedChapter);
        lastReadModel.setPageIndex(position);
        lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
        lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
        lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
        lastReadModel.setCoverImage("sectionRead");
        lastReadModel.setBookName(mChapterid);
        lastReadModel.setSubtitle(chapterName);
        lastReadModel.setTimestamp(System.currentTimeMillis());
        lastReadModel.setFinished(false);

      }else{
        if(!(mBookSectionList!=null && mBookSectionList.size()>0)){
          return;
        }
        lastReadModel.setBook(mBook);
        lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
        lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getNotes());
        lastReadModel.setPageCount(selectedChapter);
        lastReadModel.setPageIndex(position);
        lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
        lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
        lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
        lastReadModel.setCoverImage("sectionRead");
        lastReadModel.setBookName(mChapterid);
        lastReadModel.setSubtitle(chapterName);
        lastReadModel.setTimestamp(System.currentTimeMillis());
        lastReadModel.setFinished(false);
      }

      // The record is serialized to JSON and replaces whatever last-read book was stored before.
      String bookLastReadJson = new f_2().c().b().t(lastReadModel);
      Log.d("LibraryActivity", "last read: " + bookLastReadJson);
      sharedPrefs.setUserLastReadBook(bookLastReadJson);
      return;
    }


    new ChapterApi().getChapterResource(mBook.getID(),
            mChapterid, sectionTitle,
        new ResultListener() {
          @Override
          public void onWSResultSuccess(JSONObject result, int HttpResponseCode) {

            Log.d("LibraryActivity", "update chapter access result: " + result.toString());
            Log.d("LibraryActivity", "update chapter access result: " + HttpResponseCode);
            // lastReadModel is static, so one instance is shared by every LibraryActivity and
            // keeps its fields across instances; each call overwrites them.
            if (lastReadModel == null) {
              lastReadModel = new WonderBookProgress();
            }
            if (shareableStatus) {
              if(!(mBookNotesList!=null && mBookNotesList.size()>0))
                return;
              lastReadModel.setBook(mBook);
              lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
              lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getShareableNotes());
              lastReadModel.setPageCount(selectedChapter);
              lastReadModel.setPageIndex(position);
              lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
              lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
              lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
              lastReadModel.setCoverImage("sectionRead");
              lastReadModel.setBookName(mChapterid);
              lastReadModel.setSubtitle(chapterName);
              lastReadModel.setTimestamp(System.currentTimeMillis());
              // Only a successful server call marks the entry finished; the offline and failure
              // paths store false.
              lastReadModel.setFinished(true);
            } else {
              if(!(mBookSectionList!=null && mBookSectionList.size()>0))
                return;
              lastReadModel.setBook(mBook);
              lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
              lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getNotes());
              lastReadModel.setPageCount(selectedChapter);
              lastReadModel.setPageIndex(position);
              lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
              lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
              lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
              lastReadModel.setCoverImage("sectionRead");
              lastReadModel.setBookName(mChapterid);
              lastReadModel.setSubtitle(chapterName);
              lastReadModel.setTimestamp(System.currentTimeMillis());
              lastReadModel.setFinished(true);
            }

            String bookLastReadJson = new f_2().c().b().t(lastReadModel);
                Log.d("LibraryActivity", "last read: " + bookLastReadJson);
                sharedPrefs.setUserLastReadBook(bookLastReadJson);


          }

          @Override
          public void onWSResultFailed(String result, int HttpResponseCode) {

            // A failed access update still saves the last-read position locally so the user's
            // place is not lost.
            Log.e("LibraryActivity", "error while updating chapter access result: " + HttpResponseCode);

            if (lastReadModel == null) {
              lastReadModel = new WonderBookProgress();
            }
            if (shareableStatus) {
              if(!(mBookNotesList!=null && mBookNotesList.size()>0))
                return;
              lastReadModel.setBook(mBook);
              lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
              lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getShareableNotes());
              lastReadModel.setPageCount(selectedChapter);
              lastReadModel.setPageIndex(position);
              lastReadModel.setLastOpened(mBookNotesList.get(position).getReference());
              lastReadModel.setSourceUrl(mBookNotesList.get(position).getRescName());
              lastReadModel.setPageNumber(Integer.valueOf(mBookNotesList.get(position).getID()));
              lastReadModel.setCoverImage("sectionRead");
              lastReadModel.setBookName(mChapterid);
              lastReadModel.setSubtitle(chapterName);
              lastReadModel.setTimestamp(System.currentTimeMillis());
              lastReadModel.setFinished(false);
            } else {
              if(!(mBookSectionList!=null && mBookSectionList.size()>0))
                return;
              lastReadModel.setBook(mBook);
              lastReadModel.setChapter(mBook.getChapters().get(selectedChapter));
              lastReadModel.setNotes(mBook.getChapters().get(selectedChapter).getNotes());
              lastReadModel.setPageCount(selectedChapter);
              lastReadModel.setPageIndex(position);
              lastReadModel.setLastOpened(mBookSectionList.get(position).getReference());
              lastReadModel.setSourceUrl(mBookSectionList.get(position).getRescName());
              lastReadModel.setPageNumber(Integer.valueOf(mBookSectionList.get(position).getID()));
              lastReadModel.setCoverImage("sectionRead");
              lastReadModel.setBookName(mChapterid);
              lastReadModel.setSubtitle(chapterName);
              lastReadModel.setTimestamp(System.currentTimeMillis());
              lastReadModel.setFinished(false);
            }

            String bookLastReadJson = new f_2().c().b().t(lastReadModel);
              Log.d("LibraryActivity", "last read: " + bookLastReadJson);

              sharedPrefs.setUserLastReadBook(bookLastReadJson);


          }
        }
    );
  }

  /**
   * Adds an institute book to the user's currently-reading list for the current batch and marks
   * the institute as active. The loader is hidden on every reply path and when the call throws.
   */
  public void addInstituteBookToUserCurrentlyReading(String id, WonderBook instituteBook, boolean isPackageBookAvailable, List<WonderBook> packageBooksList) {
    try {
      isInstituteActive = true;
      showHideLoader(true);

      LibraryRepository requestHelper = new LibraryRepository();
      // The batch id is read once here, so the request uses the value current at call time even if
      // instituteBatchId changes before the reply arrives.
      String currentBatchId = instituteBatchId;

      requestHelper.fetchBatchItems(instituteBook.getID(), currentBatchId, new ResultListener() {
        @Override
        public void onWSResultFailed(String result, int statusCode) {
          Utils.showErrorToast(LibraryActivity.this, statusCode);
          showHideLoader(false);
        }

        @Override
        public void onWSResultSuccess(JSONObject result, int statusCode) {
          showHideLoader(false);

          // A reply counts as a failure when status is "Failed"; only the combination of "Failed"
          // with a message containing "Book already exists" goes on to the package and price
          // check, every other failure just shows the server message.
          if (result.optString("status").equalsIgnoreCase("Failed") || result.optString("equalsIgnoreCase").contains("error")) {
            // The message check is a substring match, so any change in the server wording sends
            // this case to the snackbar branch instead of checkPackageBookAndBookPrice.
            if (result.optString("status").equalsIgnoreCase("Failed") && result.optString("message").contains("Book already exists")) {
              checkPackageBookAndBookPrice(id, instituteBook, isPackageBookAvailable, packageBooksList);
            } else {
              customSnackBar.show(result.optString("message"), -1);
            }

          } else {
            // Success needs the message to be exactly "added" ignoring case; the institute book
            // list is reloaded for the stored batch, and the AddBook sheet opens 500 ms later on
            // the posting thread.
            if (result.optString("message").equalsIgnoreCase("added") && (result.length() != 0 || !result.toString().equals("{}"))) {
              getInstituteBooks(instituteBatchId);
              new Handler().postDelayed(() ->
                      showBottomSheetFroBookOperation("AddBook", "", id, instituteBook, isPackageBookAvailable, packageBooksList), 500);
            } else if (result.optString("message").equalsIgnoreCase("No license left")) {
              checkBookWaitingListPosition(id, instituteBook, isPackageBookAvailable, packageBooksList);
            } else {
              customSnackBar.show(result.optString("message"), -1);
            }
          }
        }
      });

    } catch (Exception e) {
      showHideLoader(false);
      Log.e("LibraryActivity", "getBookContent", e);
    }
  }

}
