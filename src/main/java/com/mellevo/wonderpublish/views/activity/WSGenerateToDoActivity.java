/*
 * The page that WSMyToDoActivity's "add to-do" row opens: a header with a back button and the
 * page title, bound by WSGenerateToDoActivity_ViewBinding.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSGenerateToDoActivity extends BaseActivity {
    ImageView btnBack;
    WSTextView pageTitle;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_ws_generate_to_do;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        pageTitle.setText("Add To-Do");
        btnBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
