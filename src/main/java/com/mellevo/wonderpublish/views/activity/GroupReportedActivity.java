/*
 * Loads the reported members or reported posts of the group named by the GROUP_ID extra through
 * GroupApi. It parses each JSON reply into GroupMember entries in one shared list and gives a copy
 * of that list to a new adapter for the matching RecyclerView. onCreate binds the views, then init
 * sets up both lists and loads members first; a tab tap goes through onClick, which restyles the
 * headers and reloads that one list. deletePostFromGroup, deleteUserFromGroup and
 * ignoreReportedGroupPost send an action for one entry and, when the reply status is OK, switch to
 * the affected tab and reload it. Each request shows the loader first, and every callback path
 * sets it back to GONE.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.chapter.GroupApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.StudyGroup.GroupMember;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.StudyGroupReportedMembersAdapter;
import com.mellevo.wonderpublish.views.adapters.StudyGroupReportedPostsAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for reviewing a group's reported members and reported posts. It shows one list at a time:
 * tapping a tab header toggles which RecyclerView is visible and reloads that list from the
 * server. Both lists reuse the same GroupMember model and are parsed into the same working list.
 */
public class GroupReportedActivity extends
        BaseActivity {

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;

    @BindView(R.id.image_page_icon)
    ImageView imagePageIcon;

    @BindView(R.id.textview_header_admin_settings)
    TextView textviewHeaderAdminSettings;

    @BindView(R.id.textview_reported_member)
    TextView textviewReportedMember;

    @BindView(R.id.textview_reported_post)
    TextView textviewReportedPost;

    @BindView(R.id.layout_options)
    LinearLayout layoutOptions;

    @BindView(R.id.recyclerView_reports_members)
    RecyclerView recyclerViewReportsMembers;

    @BindView(R.id.recyclerView_reports_posts)
    RecyclerView recyclerViewReportsPosts;

    /**
     * One loader is shared by all five requests, so overlapping requests turn the same view on and
     * off.
     */
    @BindView(R.id.groupLoader)
    AVLoadingIndicatorView loadingIndicatorView;

    @BindView(R.id.animationView)
    LottieAnimationView lottieAnimationView;

    /**
     * Shown when a load fails or the server reports no records, and hidden again once an adapter
     * has been filled.
     */
    @BindView(R.id.empty_layout)
    LinearLayout emptyStateLayout;


    /**
     * Set in init from the GROUP_ID extra and passed to every GroupApi call; getStringExtra gives
     * null when the extra is absent, and that null is what gets sent.
     */
    private String groupId = "";

    /**
     * This one list is shared by the members tab and the posts tab. Each load clears it before
     * refilling, so whichever tab was loaded last decides what it holds. Adapters receive their
     * own copy of it through setEntries.
     */
    private final List<GroupMember> groupReportedMembersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding fills every @BindView field, so it has to run before init or any handler touches
        // a view.
        ButterKnife.bind(this);
        // setNavigationBarColor exists only from API 21, which is why the window changes are gated
        // on Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }

        init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_reported;
    }

    /**
     * Both RecyclerViews get their layout managers here, even though only the members list is
     * loaded at start; the posts list is first loaded when its tab is tapped.
     */
    private void init() {
        try {
            recyclerViewReportsMembers.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewReportsMembers.setHasFixedSize(true);

            recyclerViewReportsPosts.setLayoutManager(new LinearLayoutManager(this));
            recyclerViewReportsPosts.setHasFixedSize(true);

            if (getIntent() != null) {
                groupId = getIntent().getStringExtra("GROUP_ID");
                // The members tab is the default view, so only its data is requested on open.
                getGroupReportedUser();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the group's reported users and rebuilds the shared list from the reportedUsers
     * array, then hands a copy of it to a fresh members adapter.
     */
    private void getGroupReportedUser() {
        try {
            // isShown is false if this view or any ancestor is hidden, so visibility is forced
            // before show() runs the animation.
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            GroupApi groupApi = new GroupApi();
            groupApi.getReportedUsers(groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    // 401 goes to the base snackbar's own error handling, 404 gets a fixed
                    // message, and any other code becomes a toast through Utils.showErrorToast.
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupReportedActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {

                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // The server sends the text "no records found" in place of an array
                            // when nothing is reported. An empty array is not excluded here: for
                            // reportedUsers = [] the loop runs zero times, an empty adapter is set
                            // and the empty layout is hidden.
                            if (jsonObject.has("reportedUsers") && !jsonObject.optString("reportedUsers").equalsIgnoreCase("no records found")) {

                                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "reportedUsers");
                                // Cleared only after the reply is known to hold records, so a
                                // posts load that ran earlier is wiped before member entries go
                                // in.
                                groupReportedMembersList.clear();
                                if (jsonArray != null) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject membersObject = jsonArray.getJSONObject(j);
                                        GroupMember groupMember = new GroupMember();
                                        // id comes back as a string and is converted here; a
                                        // missing or non-numeric id throws NumberFormatException,
                                        // which the catch below absorbs, so the adapter is not
                                        // replaced and the list keeps only the entries parsed so
                                        // far.
                                        groupMember.setId(Integer.valueOf(membersObject.optString("id")));
                                        groupMember.setUsername(membersObject.optString("username"));
                                        groupMember.setName(membersObject.optString("name"));
                                        groupMember.setUserId(membersObject.optString("userId"));
                                        groupMember.setProfilepic(membersObject.optString("profilepic"));
                                        groupReportedMembersList.add(groupMember);
                                    }
                                }
                                // Runs even when getJsonArray returns null, in which case the
                                // freshly cleared list gives an empty adapter.
                                setDateIntoAdapter(groupReportedMembersList);
                                emptyStateLayout.setVisibility(View.GONE);
                            } else {
                                groupReportedMembersList.clear();
                                recyclerViewReportsMembers.setVisibility(View.GONE);
                                emptyStateLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure lands here; only the loader is reset, and the current
                        // adapter and empty-state view stay as they were.
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every load instead of updating the old one, and passes it a copy so
     * that later clears of the shared list do not change what is already on screen.
     */
    private void setDateIntoAdapter(List<GroupMember> groupMemberList) {
        try {
            StudyGroupReportedMembersAdapter studyGroupReportedMembersAdapter = new StudyGroupReportedMembersAdapter(this);
            studyGroupReportedMembersAdapter.setEntries(new ArrayList<>(groupMemberList));
            recyclerViewReportsMembers.setVisibility(View.VISIBLE);
            recyclerViewReportsMembers.setAdapter(studyGroupReportedMembersAdapter);
            studyGroupReportedMembersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the group's reported posts and rebuilds the shared list from the reportedGroupsPost
     * array, then hands a copy of it to a fresh posts adapter.
     */
    private void getGroupReportedPost() {
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            GroupApi groupApi = new GroupApi();
            groupApi.getReportedPosts(groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupReportedActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {

                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // optString on a JSON array returns its text form, so an empty array
                            // reads as "[]" and is treated like "no records found", showing the
                            // empty layout rather than an empty list.
                            if (jsonObject.has("reportedGroupsPost") && !jsonObject.optString("reportedGroupsPost").equalsIgnoreCase("no records found") && !jsonObject.optString("reportedGroupsPost").equalsIgnoreCase("[]")) {

                                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "reportedGroupsPost");
                                groupReportedMembersList.clear();
                                if (jsonArray != null) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject membersObject = jsonArray.getJSONObject(j);
                                        GroupMember groupMember = new GroupMember();
                                        // Unlike the members parse, every key here is read with
                                        // get*, so any missing field throws JSONException and the
                                        // catch below stops the load with only the loader hidden.
                                        groupMember.setId(membersObject.getInt("id"));
                                        groupMember.setEmail(membersObject.getString("createdBy"));
                                        groupMember.setDateAdded(membersObject.getString("dateAdded"));
                                        groupMember.setProfilepic(membersObject.getString("profilepic"));
                                        groupMember.setUserId(membersObject.getString("userId"));
                                        groupMember.setName(membersObject.getString("name"));
                                        // Post fields are stored in unrelated GroupMember setters:
                                        // description in phone, postFilePath in role, postFileName
                                        // in status, postFileImage in city and createdBy in email;
                                        // whatever reads these entries has to use the same
                                        // pairing.
                                        groupMember.setPhone(membersObject.getString("description"));
                                        groupMember.setRole(membersObject.getString("postFilePath"));
                                        groupMember.setStatus(membersObject.getString("postFileName"));
                                        groupMember.setCity(membersObject.getString("postFileImage"));
                                        groupReportedMembersList.add(groupMember);
                                    }

                                    // Only called when the array parsed; with a null array the
                                    // empty layout is hidden and the previous posts adapter stays
                                    // in place.
                                    setPostDateIntoAdapter(groupReportedMembersList);
                                    emptyStateLayout.setVisibility(View.GONE);
                                } else {
                                    emptyStateLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // Clears the shared list and hides only the posts view, leaving
                                // the members view as it is.
                                groupReportedMembersList.clear();
                                recyclerViewReportsPosts.setVisibility(View.GONE);
                                emptyStateLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setDateIntoAdapter, but fills the posts RecyclerView with a new posts
     * adapter built from a copy of the list.
     */
    private void setPostDateIntoAdapter(List<GroupMember> groupMemberList) {
        try {
            StudyGroupReportedPostsAdapter studyGroupReportedPostsAdapter = new StudyGroupReportedPostsAdapter(this);
            studyGroupReportedPostsAdapter.setEntries(new ArrayList<>(groupMemberList));
            recyclerViewReportsPosts.setVisibility(View.VISIBLE);
            recyclerViewReportsPosts.setAdapter(studyGroupReportedPostsAdapter);
            studyGroupReportedPostsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finish and the slide transition run after the default back handling, so both header back
        // controls and the system back key animate the same way.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @OnClick({R.id.btnBack, R.id.textview_header_back, R.id.textview_reported_member, R.id.textview_reported_post})
    public void onClick(View view) {
        // Both back controls route through onBackPressed to share its transition.
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.textview_header_back:
                onBackPressed();
                break;
            case R.id.textview_reported_member:
                // Header colours and list visibility are set before the request, so the chosen tab
                // shows immediately; the callbacks may then hide the list and show the empty
                // layout.
                textviewReportedMember.setTextColor(ContextCompat.getColor(this, R.color.ws_new_solid_color));
                textviewReportedPost.setTextColor(ContextCompat.getColor(this, R.color.calendar_title));
                recyclerViewReportsMembers.setVisibility(View.VISIBLE);
                recyclerViewReportsPosts.setVisibility(View.GONE);
                getGroupReportedUser();
                break;
            case R.id.textview_reported_post:
                textviewReportedMember.setTextColor(ContextCompat.getColor(this, R.color.calendar_title));
                textviewReportedPost.setTextColor(ContextCompat.getColor(this, R.color.ws_new_solid_color));
                recyclerViewReportsPosts.setVisibility(View.VISIBLE);
                recyclerViewReportsMembers.setVisibility(View.GONE);
                getGroupReportedPost();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Public so other code holding this activity can ask for a post to be deleted; the post is
     * identified by its numeric id converted to text.
     */
    public void deletePostFromGroup(GroupMember groupMember) {

        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            GroupApi groupApi = new GroupApi();
            groupApi.deletePost(groupId, String.valueOf(groupMember.getId()), new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    // Both 404 and other failure codes show the same delete message, and unlike
                    // the load requests this path does not bring up the empty layout.
                    loadingIndicatorView.hide();
                    loadingIndicatorView.setVisibility(View.GONE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Can not delete now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        customSnackBar.show("Can not delete now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {

                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // Only an explicit OK status counts as success; any other reply leaves
                            // the lists untouched and shows a retry message.
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                // After a deletion the posts tab is selected and reloaded, so the
                                // deleted post disappears once the new reply arrives.
                                textviewReportedMember.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.calendar_title));
                                textviewReportedPost.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.ws_new_solid_color));
                                recyclerViewReportsPosts.setVisibility(View.VISIBLE);
                                recyclerViewReportsMembers.setVisibility(View.GONE);
                                emptyStateLayout.setVisibility(View.GONE);
                                // The shared application flag is set to true here before
                                // reloading, as in deleteUserFromGroup, whereas
                                // ignoreReportedGroupPost sets it to false.
                                WonderPublishApplication.isDownloading = true;
                                getGroupReportedPost();
                            } else {
                                customSnackBar.show("Can not delete now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } else {
                            // A null reply body shows the empty layout without reloading either
                            // list.
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes a reported member by username rather than by id, then reselects and reloads the
     * members tab when the reply status is OK.
     */
    public void deleteUserFromGroup(GroupMember groupMember) {

        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            GroupApi groupApi = new GroupApi();
            groupApi.removeMember(groupId, groupMember.getUsername(), new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupReportedActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {

                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                // The success message is shown before the reload starts, so it
                                // appears even if the following load fails.
                                customSnackBar.show("Deleted user successfully.", Snackbar.LENGTH_SHORT);
                                textviewReportedMember.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.ws_new_solid_color));
                                textviewReportedPost.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.calendar_title));
                                recyclerViewReportsMembers.setVisibility(View.VISIBLE);
                                recyclerViewReportsPosts.setVisibility(View.GONE);
                                WonderPublishApplication.isDownloading = true;
                                getGroupReportedUser();
                            } else {
                                customSnackBar.show("Can not delete the user now, Please try after some time.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends an ignore action for one reported post by its id and, when the reply status is OK,
     * switches to the posts tab and reloads it.
     */
    public void ignoreReportedGroupPost(GroupMember groupMember) {

        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            GroupApi groupApi = new GroupApi();
            groupApi.ignoreReportedPost(groupId, String.valueOf(groupMember.getId()), new ResultListener() {
                @Override
                public void onWSResultFailed(String s, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupReportedActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int i) {

                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                textviewReportedMember.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.calendar_title));
                                textviewReportedPost.setTextColor(ContextCompat.getColor(GroupReportedActivity.this, R.color.ws_new_solid_color));
                                recyclerViewReportsPosts.setVisibility(View.VISIBLE);
                                recyclerViewReportsMembers.setVisibility(View.GONE);
                                // The empty layout is shown ahead of the reload; the posts success
                                // path hides it again when records remain and leaves it shown when
                                // none are left.
                                emptyStateLayout.setVisibility(View.VISIBLE);
                                WonderPublishApplication.isDownloading = false;
                                getGroupReportedPost();
                            } else {
                                customSnackBar.show("Can not ignore the user now, Please try after some time.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
