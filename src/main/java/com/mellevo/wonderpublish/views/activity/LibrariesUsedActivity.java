/*
 * Shows the list supplied by LibUsedAdapter under one of two headers, chosen by the
 * "SHOW_NEW_HEADER" extra. One is the standard toolbar; the other is a custom header with its own
 * back button and coloured system bars. getLayoutResource gives BaseActivity the layout, and
 * onCreate then runs init, which sets up the toolbar, picks the header and attaches the list.
 * Going back always finishes the activity, and adds a slide transition when the custom header is
 * in use.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.views.adapters.LibUsedAdapter;

public class LibrariesUsedActivity extends BaseActivity {
    private LibUsedAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar mLibUsedToolbar;
    private RecyclerView libUsedList;
    private ImageView btnBack;
    private WSTextView pageTitle;
    private RelativeLayout newWsHeader;
    /**
     * Read from the intent in init; it also decides whether going back plays the slide animation.
     */
    private boolean showNewHeader = false;

    private void init() {

        mLibUsedToolbar = (Toolbar) findViewById(R.id.oslibactionbar);
        libUsedList = (RecyclerView) findViewById(R.id.libusedlist);

        // The toolbar is installed even when the custom header will hide it, so an action bar
        // exists in both modes.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mLibUsedToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.open_source_library_activity);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
            }
        }

        showNewHeader = getIntent().getBooleanExtra("SHOW_NEW_HEADER", false);
        newWsHeader = findViewById(R.id.ws_new_header);
        if (showNewHeader) {
            newWsHeader.setVisibility(View.VISIBLE);
            mLibUsedToolbar.setVisibility(View.GONE);
            setUpToolBar();
        } else {
            newWsHeader.setVisibility(View.GONE);
            mLibUsedToolbar.setVisibility(View.VISIBLE);
        }

        // An anonymous subclass that turns auto-measure on, so the list can size itself to its
        // rows when its height wraps its content.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        libUsedList.setHasFixedSize(true);
        libUsedList.setLayoutManager(mLayoutManager);

        mAdapter = new LibUsedAdapter(this);
        libUsedList.setAdapter(mAdapter);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.opensourcelibrarylayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Up from the standard toolbar just finishes this activity; no parent screen is started.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Called only when the custom header is shown. On API 21 and above it colours the navigation
     * and status bars with gradientColorEnd. Any exception is printed and swallowed, which can
     * leave the header only partly set up.
     */
    private void setUpToolBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                View decor = getWindow().getDecorView();
                // ANDing with the complement clears only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so the
                // status icons are drawn light on the coloured bar and all other visibility flags
                // are kept.
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            btnBack = findViewById(R.id.btnBack);
            pageTitle = (WSTextView) findViewById(R.id.pageTitle);
            pageTitle.setText("Source Libraries");
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header's back button takes the same path as the system back key.
                    onBackPressed();
                    if (showNewHeader)
                        finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called on both branches; calling overridePendingTransition right after finish
        // gives the custom header its slide-out.
        super.onBackPressed();
        if (showNewHeader) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } else
            finish();
    }
}
