/*
 * Shows the to-do screen: a toolbar with a back button, and an add row that opens
 * WSGenerateToDoActivity. onCreate sets the layout, binds btnBack and pageTitle through
 * ButterKnife, styles the toolbar, then finds the add row and registers this activity as its click
 * listener. The binding has to happen before setUpToolBar, and initView before clicks; otherwise
 * the fields they use are still null.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSMyToDoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = WSMyToDoActivity.class.getSimpleName();
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.pageTitle)
    WSTextView pageTitle;
    private Context mContext;
    private LinearLayout mLinearAddToDo;

    /**
     * Must run after initView. Before that mLinearAddToDo is null, and setOnClickListener would
     * throw.
     */
    private void clicks(){
        mLinearAddToDo.setOnClickListener(this);

    }

    private void initView(){
        mContext = this;
        mLinearAddToDo = findViewById(R.id.amtd_ll_add_to_do);

    }

    private void setUpToolBar() {
        try {
            pageTitle.setText("My To-Do");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gradientColorEnd));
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
        return R.layout.activity_ws_my_to_do;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fileList();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ws_my_to_do);
        // Fills the @BindView fields, which setUpToolBar reads on the next line.
        ButterKnife.bind(WSMyToDoActivity.this);
        setUpToolBar();
        initView();
        clicks();
        loadToDoListAdapter();

    }


    @Override
    public void onClick(View v) {
        // A reference comparison is enough, because the add row is the only view this listener is
        // registered on.
        if (v == mLinearAddToDo) {
            startActivity(new Intent(mContext, WSGenerateToDoActivity.class));
            // Opening uses the slide-from-right pair; going back uses the trans_right pair in
            // onBackPressed.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }

    }

    private void loadToDoListAdapter(){
    }

}
