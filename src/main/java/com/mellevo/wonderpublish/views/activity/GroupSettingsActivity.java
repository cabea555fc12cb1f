package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mellevo.wonderpublish.R;

/**
 * A group's settings page, opened from the group wall's settings row with the group's id, name,
 * privacy type and visibility. Each row opens the admin screen for it; those screens read the
 * same extras.
 */
public class GroupSettingsActivity extends BaseActivity {

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;

    @BindView(R.id.imageView_settings)
    ImageView imageViewSettings;

    @BindView(R.id.textview_header_admin_settings)
    TextView textviewHeaderAdminSettings;

    @BindView(R.id.layout_reported)
    LinearLayout layoutReported;

    @BindView(R.id.layout_members_request)
    LinearLayout layoutMembersRequest;

    @BindView(R.id.layout_members)
    LinearLayout layoutMembers;

    @BindView(R.id.layout_edit_group)
    LinearLayout layoutEditGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        String groupName = getIntent().getStringExtra("GROUP_NAME");
        if (groupName != null) {
            textviewHeaderAdminSettings.setText(groupName);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_settings;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @OnClick({R.id.btnBack, R.id.textview_header_back, R.id.layout_reported, R.id.layout_members_request, R.id.layout_members, R.id.layout_edit_group})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
            case R.id.textview_header_back:
                onBackPressed();
                break;
            case R.id.layout_reported:
                openGroupScreen(GroupReportedActivity.class);
                break;
            case R.id.layout_members_request:
                openGroupScreen(GroupMemberRequestActivity.class);
                break;
            case R.id.layout_members:
                openGroupScreen(GroupMembersActivity.class);
                break;
            case R.id.layout_edit_group:
                openGroupScreen(GroupEditGroupActivity.class);
                break;
        }
    }

    private void openGroupScreen(Class<?> screen) {
        // The extras the wall passed in are handed on unchanged.
        Intent intent = new Intent(this, screen);
        intent.putExtras(getIntent());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
