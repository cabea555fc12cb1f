/*
 * Shows the user's waiting-list books in a grid and lets a book be removed from the list. onCreate
 * runs setUpToolBar, which looks up the toolbar and the empty-state layout, and then init, which
 * sets up the grid, reads locally stored entries for the adapter and starts the first load.
 * getBooksInQueueForUser rebuilds mLibraryBookList from the "QueueBooks" array and shows either
 * the grid or Emptylayout. removeBookFromQueue sends a removal and, when the reply status is "Ok",
 * reloads the whole queue through the same method. Both request paths share the loader view, the
 * book list and the adapter.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.chapter.LibraryRepository;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.MyQueueListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WSMyQueueActivity extends BaseActivity {
    private static final String TAG = "WSMyQueueActivity";
    private ImageView btnBack;
    private WSTextView pageTitle;
    /**
     * Looked up in setUpToolBar, not in init. The queue callbacks always set it to the opposite
     * visibility of myQueueRecyclerView.
     */
    private RelativeLayout Emptylayout;
    /**
     * The same list object is reused on every reload. It is cleared before a non-empty reply is
     * parsed and passed to mEbbokAdapter.setBooks.
     */
    private final List<WonderBook> mLibraryBookList = new ArrayList<>();
    private AVLoadingIndicatorView libraryLoader;
    private RecyclerView myQueueRecyclerView;
    private MyQueueListAdapter mEbbokAdapter;
    /**
     * Entries read from the local database in init and given to the adapter constructor.
     */
    private List<String> notificationStrings;

    /**
     * Loads the queue from fetchQueuedBooks and rebuilds the grid. The loader is shown here and
     * hidden in both callbacks, and also in the catch if the request cannot be started.
     */
    private void getBooksInQueueForUser() {

        try {

            showHideLoader(true);

            // A new repository is created for each request.
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.fetchQueuedBooks(new com.android.wslibrary.callbacks.ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    Emptylayout.setVisibility(View.VISIBLE);
                    myQueueRecyclerView.setVisibility(View.GONE);
                    Utils.showErrorToast(WSMyQueueActivity.this, statusCode);
                    showHideLoader(false);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {

                    showHideLoader(false);

                    try {

                        // A reply with no keys, or one that serialises to "{}", counts as an empty
                        // queue and takes the else branch, which shows Emptylayout.
                        if (response.length() > 0 && !response.toString().equals("{}")) {
                            Emptylayout.setVisibility(View.GONE);
                            myQueueRecyclerView.setVisibility(View.VISIBLE);
                            // Clearing first means a reload after a removal replaces the grid's
                            // contents instead of appending to them.
                            mLibraryBookList.clear();

                            try {

                                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(response, "QueueBooks");

                                // If the array is empty, the screen switches back to the empty
                                // state even though the grid was made visible just above.
                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // The title is passed as both the second and third
                                        // constructor argument. The cover image and batch id are
                                        // set afterwards from the same entry.
                                        WonderBook WonderBookObj = new WonderBook(jsonObject.optString("id"), jsonObject.optString("title"), jsonObject.optString("title"));
                                        WonderBookObj.setDisplayImage(jsonObject.optString("coverImage"));
                                        // The batch id is stored so that removeBookFromQueue can
                                        // send it along with the book id.
                                        WonderBookObj.setBatchId(jsonObject.optString("batchId"));
                                        mLibraryBookList.add(WonderBookObj);
                                    }

                                    // The adapter is set on the view and notified after every
                                    // successful parse, so a reload redraws the grid.
                                    mEbbokAdapter.setBooks(mLibraryBookList);
                                    myQueueRecyclerView.setAdapter(mEbbokAdapter);
                                    mEbbokAdapter.notifyDataSetChanged();
                                }
                                else {
                                    Emptylayout.setVisibility(View.VISIBLE);
                                    myQueueRecyclerView.setVisibility(View.GONE);

                                }


                            } catch (Exception e) {
                                // If an entry throws while being read, the loop stops here. Books
                                // parsed before it stay in mLibraryBookList, but the adapter is
                                // not updated.
                                e.printStackTrace();
                            }
                        } else {
                            Emptylayout.setVisibility(View.VISIBLE);
                            myQueueRecyclerView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            // If the request cannot be started, the screen falls back to the empty state instead
            // of showing an outdated grid.
            showHideLoader(false);
            Emptylayout.setVisibility(View.VISIBLE);
            myQueueRecyclerView.setVisibility(View.GONE);
            Log.e(TAG, "getBookContent", e);
        }
    }

    /**
     * Looks up the back button, title and empty-state view, then colours the status and navigation
     * bars on API 21 and above.
     */
    private void setUpToolBar() {
        try {
            btnBack = (ImageView) findViewById(R.id.btnBack);
            pageTitle = (WSTextView) findViewById(R.id.pageTitle);
            Emptylayout = (RelativeLayout) findViewById(R.id.Emptylayout);

            pageTitle.setText("My Waiting List");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // AND with the complement clears only the light-status-bar bit and keeps every
                // other system UI flag, so status icons are drawn light on the coloured bar.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_my_queue;
    }

    /**
     * Only mWonderBook's title is read. It is used to show a short toast saying the book is on the
     * waiting list.
     */
    public void getBookDetailsById(String bookId, Context context, int position, WonderBook mWonderBook, boolean bookClick, List<WonderBook> mWonderBookList) {

        Toast toast = Toast.makeText(WSMyQueueActivity.this, "Book " + mWonderBook.getTitle() + " is in waiting list.", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Plays the right-slide exit animation after the default back handling. Any exception is
     * printed rather than thrown.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {

        try {
            myQueueRecyclerView=findViewById(R.id.my_queue_recyclerView);
            libraryLoader = (AVLoadingIndicatorView) findViewById(R.id.libraryLoader);

            // The isTablet boolean resource chooses three grid columns on tablets and two
            // otherwise.
            if (getResources().getBoolean(R.bool.isTablet)) {
                myQueueRecyclerView.setLayoutManager(new GridLayoutManager(WSMyQueueActivity.this, 3));
            } else {
                myQueueRecyclerView.setLayoutManager(new GridLayoutManager(WSMyQueueActivity.this, 2));
            }

            LibraryDataSource dataSrc = new LibraryDataSource(WSMyQueueActivity.this,
                    "WonderLibraryUserDB");
            // The database is opened for this single query and closed right after it.
            dataSrc.openDatabase();
            notificationStrings =  dataSrc.findDataIds("dataUpdated_Library_",
                    "", "");
            dataSrc.close();

            // The adapter is created once, here, and every later load reuses it.
            mEbbokAdapter = new MyQueueListAdapter(WSMyQueueActivity.this, this,notificationStrings);
            // This must follow the adapter creation, because the success callback calls
            // mEbbokAdapter.setBooks.
            getBooksInQueueForUser();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null argument would throw when unboxed. libraryLoader is assigned in init, so this works
     * only after init has looked it up.
     */
    public void showHideLoader(Boolean showHide) {
        if (showHide) {
            libraryLoader.smoothToShow();
        } else {
            libraryLoader.smoothToHide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpToolBar must run first, because it assigns Emptylayout, which the queue callbacks
        // started from init rely on.
        setUpToolBar();
        init();
    }

    /**
     * Sends the book's id and batch id. An "Ok" status, compared ignoring case, shows a
     * confirmation and reloads the queue, which shows the loader again. Any other status,
     * including a missing one, shows a generic retry message and leaves the grid as it is.
     */
    public void removeBookFromQueue(WonderBook bookObj){
        try {

            showHideLoader(true);
            LibraryRepository libraryRepository = new LibraryRepository();
            libraryRepository.removeBookFromQueue(bookObj.getID(),bookObj.getBatchId(), new com.android.wslibrary.callbacks.ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    Utils.showErrorToast(WSMyQueueActivity.this, statusCode);
                    showHideLoader(false);
                }

                @Override
                public void onWSResultSuccess(JSONObject response, int statusCode) {

                    showHideLoader(false);
                    String statusMsg = response.optString("status");

                    if (statusMsg.equalsIgnoreCase("Ok")) {
                        customSnackBar.show("Book has been Removed from Waiting list.", Snackbar.LENGTH_SHORT);
                        getBooksInQueueForUser();
                    }
                    else
                        customSnackBar.show("Something went wrong, Please try after some time.", Snackbar.LENGTH_SHORT);
                }


            });
        } catch (Exception e) {
            // If the request cannot be started, the loader is hidden and the list is left
            // unchanged.
            showHideLoader(false);
            Log.e(TAG, "getBookContent", e);
        }
    }

}
