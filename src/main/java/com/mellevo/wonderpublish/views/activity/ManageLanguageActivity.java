/*
 * Lets the user switch the app between English and Hindi, using a list built from
 * R.array.languages_array. Position 0 maps to "en" and position 1 to "hi".
 * LanguageListItemClickListener turns single taps on the list into item positions, and a tap acts
 * only when it picks the language that is not currently stored. A confirmation dialog then saves
 * the new preference in WonderPrefs and starts the main activity class from flavorSettings, with
 * extras asking for tab 3 and a success message.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.LanguageSelectionAdapter;

public class ManageLanguageActivity extends BaseActivity {
    private static final String TAG = "ManageLanguageActivity";

    private Toolbar mLanguageToolbar;
    private WonderPrefs sharedPrefs;
    private RecyclerView mLanguageList;

    /**
     * The preferences are fetched first because the tap handler compares positions against them.
     */
    private void init() {
        sharedPrefs = WonderPrefs.getInstance(ManageLanguageActivity.this);
        mLanguageToolbar = (Toolbar) findViewById(R.id.languageactionbar);
        mLanguageList = (RecyclerView) findViewById(R.id.languageList);
        mLanguageList.setLayoutManager(new LinearLayoutManager(this));

        if (getSupportActionBar() == null) {
            setSupportActionBar(mLanguageToolbar);
            // If no action bar can be installed, this returns before the adapter and tap handling
            // are set up, leaving the list empty.
            if (getSupportActionBar() == null) return;
            getSupportActionBar().setTitle(R.string.language_activity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }

        LanguageSelectionAdapter mAdapter = new LanguageSelectionAdapter(this,
                getResources().getStringArray(R.array.languages_array));
        mLanguageList.setAdapter(mAdapter);

        mLanguageList.addOnItemTouchListener(new LanguageListItemClickListener(this,
                new LanguageListItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap acts only when it would change the language: position 0 while the
                        // stored value is "hi", or position 1 while it is "en". For example, with
                        // "en" stored, tapping position 1 opens the dialog; tapping position 0 or
                        // any position above 1 does nothing.
                        if (position == 0 && sharedPrefs.getUserLangPref().equalsIgnoreCase("hi"))
                            restartAPP(position);
                        else if (position == 1 && sharedPrefs.getUserLangPref().equalsIgnoreCase("en"))
                            restartAPP(position);
                    }
                }));
    }

    /**
     * The yes handler checks the position against the stored preference again, so if the
     * preference changed while the dialog was open, pressing yes does nothing.
     */
    private void restartAPP(final int position) {
        AlertDialog.Builder alert;
        // The Material alert theme is used on API 21 and above; older releases use the builder's
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alert = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        else
            alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.change_language)
                .setMessage(getResources().getString(R.string.change_language_text))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restartAPP;
                        if (position == 0 && sharedPrefs.getUserLangPref().equalsIgnoreCase("hi")) {
                            sharedPrefs.setUserLangPref("en");
                            restartAPP = new Intent(ManageLanguageActivity.this, flavorSettings.getLandingClass());
                            restartAPP.putExtra("relaunchTab", 3);
                            restartAPP.putExtra("relaunchMessage",
                                    getResources().getString(R.string.language_change_successful));
                            // CLEAR_TOP together with NEW_TASK brings up the main activity and
                            // removes activities above any existing instance of it; finish then
                            // ends this screen as well.
                            restartAPP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(restartAPP);
                            finish();
                        } else if (position == 1 && sharedPrefs.getUserLangPref().equalsIgnoreCase("en")) {
                            sharedPrefs.setUserLangPref("hi");
                            restartAPP = new Intent(ManageLanguageActivity.this, flavorSettings.getLandingClass());
                            restartAPP.putExtra("relaunchTab", 3);
                            restartAPP.putExtra("relaunchMessage",
                                    getResources().getString(R.string.language_change_successful));
                            restartAPP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(restartAPP);
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // Cancelling leaves the stored preference unchanged.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_manage_language;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Turns touches on a RecyclerView into item taps. The GestureDetector's onSingleTapUp returns
     * true only when a single tap is lifted, so the callback fires on release and never during a
     * scroll or on the initial press.
     */
    private static class LanguageListItemClickListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        LanguageListItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }


        /**
         * Receives the tapped child view and its adapter position.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }
}
