/*
 * Shows the pending join requests for one study group and lets an admin approve or reject them,
 * one at a time or all at once. The group id comes from the launching intent, and every server
 * call goes through a fresh GroupApi with a ResultListener callback. Each change action shows the
 * loader and sends its request. On a success status it marks the application as updating and
 * schedules a reload of the request list 1500 ms later on a shared Handler. Fetching rebuilds one
 * shared member list and swaps in a new adapter, or shows the empty layout when the server reports
 * no records.
 */
package com.mellevo.wonderpublish.views.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.chapter.GroupApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.models.StudyGroup.GroupMember;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.StudyGroupMembersRequestAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberRequestActivity extends BaseActivity {
    /**
     * Starts as an empty string and is replaced in init; getStringExtra returns null when the
     * intent has no "GROUP_ID" extra, and that value is then sent to every GroupApi call as is.
     */
    private String groupId = "";
    /**
     * The one list instance reused across reloads: each successful fetch clears and refills it,
     * and the same object is handed to each new adapter.
     */
    private final List<GroupMember> groupMembersList = new ArrayList<>();
    /**
     * One Handler shared by all four change actions, so onDestroy can drop every pending reload
     * with a single call.
     */
    private final Handler reloadHandler = new Handler();
    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.image_page_icon)
    ImageView imagePageIcon;
    @BindView(R.id.layout_options)
    LinearLayout layoutOptions;
    @BindView(R.id.empty_layout)
    LinearLayout emptyStateLayout;
    @BindView(R.id.groupLoader)
    AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.recyclerView_members_request)
    RecyclerView recyclerViewMembersRequest;
    @BindView(R.id.textview_approve_all)
    TextView textviewApproveAll;
    @BindView(R.id.textview_header_admin_settings)
    TextView textviewHeaderAdminSettings;
    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;
    @BindView(R.id.textview_reject_all)
    TextView textviewRejectAll;

    private void approveAllRequest() {
        try {
            // isShown is also false when an ancestor is hidden, so the loader is forced visible
            // before show() starts its animation; every request method opens with this same pair
            // of steps.
            if (!this.loadingIndicatorView.isShown()) {
                this.loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            this.loadingIndicatorView.show();
            // Approve-all goes through GroupApi.approveAllRequests with the group id alone; success
            // is judged only by a "status" of "OK", case-insensitive.
            new GroupApi().approveAllRequests(this.groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String str, int i) {
                    // Same failure handling in every request method except rejectSingelRequest: a
                    // 401 goes to customSnackBar.showError, a 404 gets a generic server message,
                    // and any other code becomes a toast through Utils. The empty layout is shown
                    // even if the list is still on screen.
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMemberRequestActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jSONObject, int i) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        // A null response only hides the loader here, with no message to the user.
                        if (jSONObject != null) {
                            if(jSONObject.has("status") && jSONObject.optString("status").equalsIgnoreCase("OK")){
                                // Static flag on the application, set after every successful
                                // change.
                                WonderPublishApplication.isUpdating = true;
                                // The reload runs 1500 ms after the response on the main thread.
                                // Pending reloads are removed when the activity is destroyed.
                                reloadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRequestedMembers();
                                    }
                                },1500);
                                customSnackBar.show("Approved all request.", Snackbar.LENGTH_SHORT);
                            }else {
                                customSnackBar.show("Sorry, Couldn't approve now, Please try again.", Snackbar.LENGTH_SHORT);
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
     * Loads the pending requests for groupId and redraws the list. It runs once from init and
     * again from each delayed reload after a change. Results arrive only through the listener
     * callbacks below.
     */
    private void fetchRequestedMembers() {
        try {
            if (!this.loadingIndicatorView.isShown()) {
                this.loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            this.loadingIndicatorView.show();
            new GroupApi().getPendingRequests(this.groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String str, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMemberRequestActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jSONObject, int i) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if(jSONObject != null) {
                            // The request list is parsed only when the "groupsRequest" key exists
                            // and its text is not "no records found" (compared
                            // case-insensitively). Otherwise, as with a null response, the list is
                            // hidden and the empty layout shown.
                            if(jSONObject.has("groupsRequest") && !jSONObject.optString("groupsRequest").equalsIgnoreCase("no records found")){
                                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jSONObject,"groupsRequest");
                                    // Cleared only after the key check passes, so a "no records
                                    // found" reply leaves the old entries in the list object while
                                    // the view is hidden.
                                    groupMembersList.clear();
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject resultJsonObject = jsonArray.getJSONObject(i1);
                                    GroupMember member = new GroupMember();
                                    // The id comes as a string and is parsed to an integer. A
                                    // non-numeric id, or any missing key in getString, throws; the
                                    // catch below then only hides the loader, and the list stays
                                    // partly rebuilt without reaching the adapter.
                                    member.setId(Integer.valueOf(resultJsonObject.getString("id")));
                                    member.setUsername(resultJsonObject.getString("username"));
                                    member.setName(resultJsonObject.getString("name"));
                                    member.setDateAdded(resultJsonObject.getString("dateAdded"));
                                    member.setProfilepic(resultJsonObject.getString("profilepic"));
                                    member.setUserId(resultJsonObject.getString("userId"));
                                        groupMembersList.add(member);
                                }
                                emptyStateLayout.setVisibility(View.GONE);
                                recyclerViewMembersRequest.setVisibility(View.VISIBLE);
                                // Replaces the adapter on every successful fetch rather than
                                // updating the existing one.
                                setDateIntoAdapter(groupMembersList);
                            }
                            else {
                                recyclerViewMembersRequest.setVisibility(View.GONE);
                                emptyStateLayout.setVisibility(View.VISIBLE);
                            }
                        }else {
                            recyclerViewMembersRequest.setVisibility(View.GONE);
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Catches JSON and parsing errors from the loop above; the visibility of
                        // the list and the empty layout is left as it was.
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        try {
            if (getIntent() != null) {
                // The layout manager and first fetch are set up only when an intent exists;
                // without one groupId stays "" and nothing is loaded.
                this.groupId = getIntent().getStringExtra("GROUP_ID");
                this.recyclerViewMembersRequest.setLayoutManager(new LinearLayoutManager(this));
                // The RecyclerView is told that content changes do not alter its own size, so it
                // can skip re-measuring itself.
                this.recyclerViewMembersRequest.setHasFixedSize(true);
                fetchRequestedMembers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rejectAllRequest() {
        try {
            if (!this.loadingIndicatorView.isShown()) {
                this.loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            this.loadingIndicatorView.show();
            // Reject-all uses GroupApi.rejectAllRequests; as with approve-all, only a status of "OK"
            // counts as success.
            new GroupApi().rejectAllRequests(this.groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String str, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMemberRequestActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jSONObject, int i) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jSONObject != null) {
                            if(jSONObject.has("status") && jSONObject.optString("status").equalsIgnoreCase("OK")){
                                WonderPublishApplication.isUpdating = true;
                                reloadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRequestedMembers();
                                    }
                                },1500);
                                customSnackBar.show("Rejected all requests.", Snackbar.LENGTH_SHORT);
                            }else {
                                customSnackBar.show("Sorry, Couldn't reject now, Please try again.", Snackbar.LENGTH_SHORT);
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
     * Builds a new StudyGroupMembersRequestAdapter bound to this activity, gives it the list and
     * attaches it, which drops the previous adapter. Exceptions are only printed.
     */
    private void setDateIntoAdapter(List<GroupMember> list) {
        try {
            StudyGroupMembersRequestAdapter studyGroupMembersRequestAdapter = new StudyGroupMembersRequestAdapter(this);
            studyGroupMembersRequestAdapter.setEntries(list);
            this.recyclerViewMembersRequest.setAdapter(studyGroupMembersRequestAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Approves one member, given by userId, in the current group. It is public, unlike the bulk
     * actions, so it can be called from outside this class. Success needs a "status" of "OK", the
     * same as approve-all.
     */
    public void approveSingelRequest(String userId){
        try {
            if (!this.loadingIndicatorView.isShown()) {
                this.loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            this.loadingIndicatorView.show();
            new GroupApi().approveMember(this.groupId, userId, new ResultListener() {
                @Override
                public void onWSResultFailed(String str, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (i == 401) {
                        customSnackBar.showError(i);
                    } else if (i == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMemberRequestActivity.this, i);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jSONObject, int i) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jSONObject != null) {
                            if(jSONObject.has("status") && jSONObject.optString("status").equalsIgnoreCase("OK")){
                                WonderPublishApplication.isUpdating = true;
                                reloadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRequestedMembers();
                                    }
                                },1500);
                                customSnackBar.show("Approved.", Snackbar.LENGTH_SHORT);
                            }else {
                                customSnackBar.show("Sorry, Couldn't approve now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        }else {
                            customSnackBar.show("Sorry, Couldn't approve now, Please try again.", Snackbar.LENGTH_SHORT);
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
     * Finishes the activity and plays the slide-out animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Both back controls lead to onBackPressed. The two bulk buttons first swap backgrounds and
     * text colours so the tapped one looks selected, then start their request. Any other id is
     * ignored.
     */
    @OnClick({R.id.btnBack, R.id.textview_header_back, R.id.textview_reject_all, R.id.textview_approve_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
            case R.id.textview_header_back:
                onBackPressed();
                return;
            case R.id.textview_reject_all:
                // Reject-all takes the rounded transparent background and white text, and
                // approve-all takes the list-item background and solid colour; the approve case
                // below does the reverse.
                this.textviewRejectAll.setBackgroundResource(R.drawable.button_background_transparent_rounded);
                this.textviewApproveAll.setBackgroundResource(R.drawable.all_course_list_item_background);
                this.textviewRejectAll.setTextColor(ContextCompat.getColor(this, R.color.white));
                this.textviewApproveAll.setTextColor(ContextCompat.getColor(this, R.color.ws_new_solid_color));
                rejectAllRequest();
                return;
            case R.id.textview_approve_all:
                this.textviewRejectAll.setBackgroundResource(R.drawable.all_course_list_item_background);
                this.textviewApproveAll.setBackgroundResource(R.drawable.button_background_transparent_rounded);
                this.textviewRejectAll.setTextColor(ContextCompat.getColor(this, R.color.ws_new_solid_color));
                this.textviewApproveAll.setTextColor(ContextCompat.getColor(this, R.color.white));
                approveAllRequest();
                return;
            default:
                return;
        }
    }

    /**
     * Gives the layout resource for this screen to BaseActivity.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_member_request;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // ButterKnife.bind has to run after super.onCreate, when the views exist, and init must
        // come after bind because it uses the bound RecyclerView and loader.
        super.onCreate(bundle);
        ButterKnife.bind(this);
        // setNavigationBarColor exists only from Lollipop on, so older devices keep the default
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
        }
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending reloads are cleared before super.onDestroy so that none of them runs
        // fetchRequestedMembers on a destroyed screen.
        reloadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Rejects one member, given by userId. Its failure path differs from the others: the empty
     * layout is shown only when the list is not already visible, and errors from the message calls
     * fall back to a server-error snackbar.
     */
    public void rejectSingelRequest(String userId) {
        try {
            if (!this.loadingIndicatorView.isShown()) {
                this.loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            this.loadingIndicatorView.show();
            new GroupApi().rejectMember(this.groupId, userId, new ResultListener() {
                @Override
                public void onWSResultFailed(String str, int i) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    if(recyclerViewMembersRequest.getVisibility() != View.VISIBLE){
                        emptyStateLayout.setVisibility(View.VISIBLE);
                    }
                    try {
                        if (i == 401) {
                            customSnackBar.showError(i);
                        } else if (i == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(GroupMemberRequestActivity.this, i);
                        }
                    }catch (Exception e){
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jSONObject, int i) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jSONObject != null) {
                            // Success here is a "status" of "Deleted", not "OK" as in the other
                            // change actions; any other status, including "OK", shows the failure
                            // snackbar.
                            if(jSONObject.has("status") && jSONObject.optString("status").equalsIgnoreCase("Deleted")){
                                WonderPublishApplication.isUpdating = true;
                                reloadHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchRequestedMembers();
                                    }
                                },1500);
                                customSnackBar.show("Rejected.", Snackbar.LENGTH_SHORT);
                            }else {
                                customSnackBar.show("Sorry, Couldn't reject now, Please try again.", Snackbar.LENGTH_SHORT);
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
