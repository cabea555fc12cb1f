/*
 * Shows the onboarding step as a pager that cannot be swiped, holding one slide, and routes the
 * user on from that slide's callbacks. When permissions are granted, the first-launch flag is
 * cleared and the flavor's landing screen opens. A permanent denial opens the permission settings
 * screen. The slide can also show or hide the loading indicator through toggleLoader. The
 * "SHOW_NEW_HEADER" intent extra chooses between a custom header layout and the regular toolbar.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.NewOnBoardSlide1;
import com.mellevo.wonderpublish.views.fragment.NewOnBoardSlide2;

public class NewWelcomeActivity extends BaseActivity implements NewOnBoardSlide1.OnFragmentInteractionListener, NewOnBoardSlide2.OnFragmentInteractionListener {

    private static final String TAG = "NewWelcomeActivity";
    private CustomViewPager customViewPager;
    private Toolbar onBoardToolbar;
    private AVLoadingIndicatorView welcomeLoader;

    private NewOnBoardSlide1 onBoardSlide1;
    private NewOnBoardSlide2 onBoardSlide2;

    private CustomFragmentAdapter onBoardScreenAdapter;

    /**
     * Taken from the "SHOW_NEW_HEADER" extra and defaults to false. When true, the custom header
     * is shown and the toolbar is hidden.
     */
    private boolean showNewHeader = false;
    private RelativeLayout newWsHeader;
    private ImageView btnBack;
    private ImageView headerLogo;
    private TextView pageTitle;
    private RelativeLayout layoutTimer;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_new_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        // The toolbar is installed as the action bar only if none exists yet.
        if (getSupportActionBar() == null) {
            setSupportActionBar(onBoardToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.application_name));
            }
        }
        // Keeps the screen on during onboarding. The keyboard starts hidden, and the layout is not
        // resized when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen outright instead of going through any pager history.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init(){
        customViewPager = findViewById(R.id.welcomeVPager);
        onBoardToolbar = findViewById(R.id.onBoardActionBar);
        welcomeLoader = findViewById(R.id.welcomePageloader);

        onBoardScreenAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            onBoardToolbar.setVisibility(View.GONE);
            setUpToolBar();
        }else{
            newWsHeader.setVisibility(View.GONE);
            onBoardToolbar.setVisibility(View.VISIBLE);
        }
        inflateFragments();
    }

    private void setUpToolBar()
    {
        // Any exception while setting up the header is only printed, and the header keeps whatever
        // state it had reached.
        try {
            btnBack = findViewById(R.id.btnBack);
            headerLogo = findViewById(R.id.imgWsLogo);
            pageTitle = findViewById(R.id.pageTitle);
            layoutTimer = findViewById(R.id.layout_timer);

            btnBack.setVisibility(View.GONE);
            headerLogo.setVisibility(View.GONE);
            layoutTimer.setVisibility(View.GONE);
            pageTitle.setText("Brightpage");

            TextView txtBackBtn = findViewById(R.id.textview_header_back);
            txtBackBtn.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the second slide is added, and paging is turned off, so the user cannot swipe. Pages
     * change only through setCurrentItem.
     */
    private void inflateFragments() {
        onBoardSlide2 = new NewOnBoardSlide2();
        customViewPager.setPagingEnabled(false);
        onBoardScreenAdapter.addFragment(onBoardSlide2, "");

        customViewPager.setAdapter(onBoardScreenAdapter);
        onBoardScreenAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void permissionGranted() {
        PrefManager prefManager = new PrefManager(this);
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(this, flavorSettings.getLandingClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void permissionPermDenied() {
        startActivity(new Intent(this, PermissionSettingsActivity.class));
        finish();
    }

    @Override
    public void themeSelected() {
        customViewPager.setCurrentItem(1);
    }

    @Override
    public void toggleLoader(boolean showLoader) {
        toggleWelcomeLoader(showLoader);
    }

    private void toggleWelcomeLoader(boolean show){
        if(show){
            welcomeLoader.smoothToShow();
        }else{
            welcomeLoader.smoothToHide();
        }
    }
}
