/*
 * Shows the signed-in user's library books so that a link passed in as the "sharedUrl" extra can
 * be shared to one of them. onCreate reads the extra and then calls init. init sets up the toolbar
 * and opens the local user database. It then either adds a UserBooksFragment in "share" mode or
 * closes the screen. The book list and the fragment are kept in static fields so that
 * onShareToBookRequest can later hand the list to the fragment, and the other listener callbacks
 * do nothing here.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.fragment.UserBooksFragment;

import java.util.List;

public class ShareToActivity extends BaseActivity implements UserBooksFragment.OnFragmentInteractionListener {
    private static final String TAG = "ShareToActivity";
    private Context context;
    private String sharedUrl;
    private Toolbar shareToToolbar;
    private FrameLayout shareToFrame;
    /**
     * Static, so it outlives this activity instance; it is assigned only in init, when the
     * database returns a non-empty list, and is read by onShareToBookRequest.
     */
    static List<WonderBook> bookList;
    /**
     * Static like bookList; onShareToBookRequest calls into it, so init must have created and
     * added it first.
     */
    static UserBooksFragment userBooksFragment;


    /**
     * Relies on onCreate having set sharedUrl, because the fragment is built from that value.
     */
    private void init() {
        shareToToolbar = (Toolbar) findViewById(R.id.sharetotoolbar);
        shareToFrame = (FrameLayout) findViewById(R.id.sharetoframe);
        // The toolbar is installed only when no action bar exists yet; if the action bar is still
        // null after that, the method returns before the database is opened, so no books are
        // loaded.
        if (null == getSupportActionBar()) {
            setSupportActionBar(shareToToolbar);
            if (getSupportActionBar() == null) return;
            getSupportActionBar().setTitle(getResources().getString(R.string.share_to_toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }
        LibraryDataSource libraryDataSource = new LibraryDataSource(this, "WonderLibraryUserDB");
        libraryDataSource.openDatabase();
        // A user id of "nil" counts as not signed in: the database is closed and the screen
        // finishes with no message.
        if (!WonderPublishApplication.getInstance().getSessionManager().getUserId().equalsIgnoreCase("nil")) {
            // Only a non-null, non-empty list goes on to the fragment; a null or empty list shows
            // the "no book" toast and finishes.
            if (libraryDataSource.getUserBooks() != null && libraryDataSource.getUserBooks().size() > 0) {
                bookList = libraryDataSource.getUserBooks();
                // The data source is closed on every branch before the fragment is added or the
                // activity finishes.
                libraryDataSource.close();
                if (getSupportFragmentManager().findFragmentById(R.id.sharetoframe) instanceof UserBooksFragment) {
                    userBooksFragment = (UserBooksFragment) getSupportFragmentManager().findFragmentById(R.id.sharetoframe);
                } else {
                    userBooksFragment = UserBooksFragment.newInstance("share", sharedUrl);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.sharetoframe, userBooksFragment)
                            .commit();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.share_lib_no_book), Toast.LENGTH_SHORT).show();
                libraryDataSource.close();
                finish();
            }
        } else {
            libraryDataSource.close();
            finish();
        }
    }

    @Override
    public void controlLibraryLoader(boolean showLoader) {

    }

    @Override
    public void controlNotificationLoader(boolean loader) {

    }

    @Override
    public void loaderControlProfile(boolean flag) {

    }

    @Override
    public void showShop() {

    }

    @Override
    public void onFragmentInteraction(String message) {

    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling so the screen always closes.
        super.onBackPressed();
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_share_to;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "sharedUrl" extra becomes an empty string rather than null, so the fragment
        // always receives a string.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("sharedUrl") != null) {
                sharedUrl = getIntent().getStringExtra("sharedUrl");
                Log.d(TAG, "sharedUrl: " + sharedUrl);
            } else {
                sharedUrl = "";
            }
        }
        init();
    }

    @Override
    public void getLibraryContent(String catType, boolean showLoader) {

    }

    @Override
    public void libraryLoginBottomSheet() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless bookList is non-empty; because the fields are static, the list and
     * fragment may still hold values set by an earlier instance.
     */
    public void onShareToBookRequest() {
        if (bookList != null && bookList.size() > 0) {
            userBooksFragment.onRequestResponse(bookList);
        }
    }

    @Override
    public void onStartMultipleBooksTestGen() {

    }
}
