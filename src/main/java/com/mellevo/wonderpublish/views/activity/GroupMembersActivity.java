/*
 * Shows the members of one study group split into two lists, admins and ordinary members, and lets
 * the user remove members and grant or remove admin rights. init reads the group id from the
 * GROUP_ID intent extra, prepares both RecyclerViews and runs the first fetchAllMembers. Each
 * fetch rebuilds groupAdminsList and groupMembersList from the server reply, and isAdminClicked
 * decides which of the two is shown. Tab clicks and each successful admin or delete call set that
 * flag, recolour the two tab labels and fetch again, so after every change the lists are rebuilt
 * from a fresh server read rather than edited locally.
 */
package com.mellevo.wonderpublish.views.activity;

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

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.GroupApi;
import com.android.wslibrary.models.StudyGroup.GroupMember;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.StudyGroupMembersAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every annotated view field below is filled by the generated binding when ButterKnife.bind runs
 * in onCreate, so none of them can be touched before that call.
 */
public class GroupMembersActivity extends BaseActivity {


    @BindView(R.id.btnBack)
    ImageView btnBack;
    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;
    @BindView(R.id.image_page_icon)
    ImageView imagePageIcon;
    @BindView(R.id.textview_header_admin_settings)
    TextView textviewHeaderAdminSettings;
    @BindView(R.id.groupLoader)
    AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.empty_layout)
    LinearLayout emptyStateLayout;
    @BindView(R.id.recyclerView_members)
    RecyclerView recyclerViewMembers;
    @BindView(R.id.recyclerView_admins)
    RecyclerView recyclerViewAdmins;
    @BindView(R.id.textview_Admins_opt)
    TextView textviewAdminsOpt;
    @BindView(R.id.textview_members_opt)
    TextView textviewMembersOpt;
    @BindView(R.id.layout_options)
    LinearLayout layoutOptions;


    /**
     * Stays "" until init copies the GROUP_ID extra; getStringExtra returns null when the extra is
     * absent, and that value is then passed to every GroupApi call.
     */
    private String groupId = "";
    /**
     * Both lists are final and are cleared and refilled in place on each successful fetch, so the
     * same list objects are handed to the adapters every time.
     */
    private final List<GroupMember> groupMembersList = new ArrayList<>();
    private final List<GroupMember> groupAdminsList = new ArrayList<>();
    /**
     * True selects the admins tab, which is the default on entry; the value is also passed to the
     * adapter through setEntries.
     */
    private boolean isAdminClicked =true;


    /**
     * Asks the server for all users of groupId, sorts each into the admin or member list, and
     * hands only the currently selected list to its adapter.
     */
    private void fetchAllMembers() {
        try {
            // The callbacks leave the indicator GONE, so it is made VISIBLE again before show();
            // otherwise a second fetch would run with no spinner visible.
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            GroupApi groupApi = new GroupApi();
            groupApi.getGroupUsers(groupId, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    // On failure the old list contents stay in memory but the empty state is
                    // shown. A 401 goes to customSnackBar.showError, a 404 gets a fixed
                    // server-error message, and any other code gets a toast.
                    loadingIndicatorView.setVisibility(View.GONE);
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    if (errorCode == 401){
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMembersActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int status) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // Users are read from the "groups" array of the reply; if getJsonArray
                            // returns null, the empty state is shown and both lists keep their
                            // previous entries.
                            JSONArray response = ServerResponseProcessingEngine.getJsonArray(jsonObject, "groups");
                            if (response != null){
                                GroupMember object;
                                // Both lists are cleared before parsing, so repeated fetches do
                                // not add the same users twice.
                                groupMembersList.clear();
                                groupAdminsList.clear();
                                for(int i=0; i<response.length(); i++){
                                    JSONObject jsonObject1 = response.getJSONObject(i);
                                    object = new GroupMember();
                                    // The id arrives as a string and is parsed with
                                    // Integer.valueOf, so a non-numeric id throws
                                    // NumberFormatException. getString also throws when a required
                                    // key is missing. Either exception jumps to the catch below
                                    // with the lists only partly filled.
                                    object.setId(Integer.valueOf(jsonObject1.getString("id")));
                                    object.setUsername(jsonObject1.getString("username"));
                                    object.setName(jsonObject1.getString("name"));
                                    object.setDateAdded(jsonObject1.getString("dateAdded"));
                                    object.setProfilepic(jsonObject1.getString("profilepic"));
                                    // optString returns "" for a missing key instead of throwing,
                                    // so userType is the only optional field here.
                                    object.setUserType(jsonObject1.optString("userType"));
                                    object.setUserId(jsonObject1.getString("userId"));
                                    // Only a userType equal to "admin", ignoring case, goes to the
                                    // admin list. For example "Admin" becomes an admin, while
                                    // "member", "" or the text "null" all go to the members list.
                                    if (jsonObject1.optString("userType") != null && !jsonObject1.optString("userType").equalsIgnoreCase("null") && jsonObject1.optString("userType").equalsIgnoreCase("admin")){
                                        groupAdminsList.add(object);
                                    }else {
                                        groupMembersList.add(object);
                                    }
                                }
                                // The empty layout is hidden before the adapter is set, and the
                                // adapter method shows it again if the selected list is empty. For
                                // example, a reply with only members while the admins tab is
                                // selected still shows the empty state.
                                emptyStateLayout.setVisibility(View.GONE);
                                if (isAdminClicked){
                                    setAdminDateIntoAdapter(groupAdminsList);
                                }else {
                                    setMemberDateIntoAdapter(groupMembersList);
                                }
                            }else {
                                emptyStateLayout.setVisibility(View.VISIBLE);

                            }
                        }
                    } catch (Exception exp) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        exp.printStackTrace();
                        // After a parse error, whatever entries were added before the failing one
                        // are still shown, together with a server-error message.
                        if (isAdminClicked){
                            setAdminDateIntoAdapter(groupAdminsList);
                        }else {
                            setMemberDateIntoAdapter(groupMembersList);
                        }
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    }
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * getIntent is checked, but nothing is set up when it is null, including the recycler layout
     * managers.
     */
    private void init(){
        try {
            if (getIntent() != null){
                groupId = getIntent().getStringExtra("GROUP_ID");
                recyclerViewMembers.setLayoutManager(new LinearLayoutManager(GroupMembersActivity.this));
                // The recyclers are told that content changes never resize them, which lets
                // RecyclerView skip a full layout pass when the adapter changes.
                recyclerViewMembers.setHasFixedSize(true);
                recyclerViewAdmins.setLayoutManager(new LinearLayoutManager(GroupMembersActivity.this));
                recyclerViewAdmins.setHasFixedSize(true);
                fetchAllMembers();
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    /**
     * A new adapter is built on every call, the admins recycler is shown and the members recycler
     * is hidden. A null or empty list hides both recyclers and shows the empty state. The only
     * callers pass it while isAdminClicked is true.
     */
    private void setAdminDateIntoAdapter(List<GroupMember> groupMemberList){
        try {
            if (groupMemberList != null && groupMemberList.size() > 0){
                recyclerViewAdmins.setVisibility(View.VISIBLE);
                recyclerViewMembers.setVisibility(View.GONE);
                StudyGroupMembersAdapter adapter = new StudyGroupMembersAdapter(GroupMembersActivity.this);
                adapter.setEntries(groupMemberList,isAdminClicked);
                recyclerViewAdmins.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else {
                recyclerViewAdmins.setVisibility(View.GONE);
                recyclerViewMembers.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Mirror of setAdminDateIntoAdapter for the members recycler; its only callers run while
     * isAdminClicked is false, so setEntries receives false.
     */
    private void setMemberDateIntoAdapter(List<GroupMember> groupMemberList){
        try {
            if (groupMemberList != null && groupMemberList.size() > 0){
                recyclerViewAdmins.setVisibility(View.GONE);
                recyclerViewMembers.setVisibility(View.VISIBLE);
                StudyGroupMembersAdapter adapter = new StudyGroupMembersAdapter(GroupMembersActivity.this);
                adapter.setEntries(groupMemberList,isAdminClicked);
                recyclerViewMembers.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else {
                recyclerViewAdmins.setVisibility(View.GONE);
                recyclerViewMembers.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
    }


    /**
     * Calls removeMember with the member's username. On a status of "OK" it reports the user as
     * deleted.
     */
    public void deleteUserFromGroup(GroupMember groupMember) {
            try {
                if (!loadingIndicatorView.isShown()) {
                    loadingIndicatorView.setVisibility(View.VISIBLE);
                }
                loadingIndicatorView.show();

                // The server identifies the user by username, not by the numeric id.
                String adminName = groupMember.getUsername();

                GroupApi groupApi = new GroupApi();
                groupApi.removeMember(groupId,adminName, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String result, int errorCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (errorCode == 401){
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(GroupMembersActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int status) {
                        try {
                            loadingIndicatorView.hide();
                            loadingIndicatorView.setVisibility(View.GONE);
                            if (jsonObject != null) {

                                // Status is compared ignoring case. "OK" counts as success,
                                // "access denied" gets its own message, and any other status,
                                // including a missing one, gets the generic retry message. A null
                                // reply shows nothing at all.
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                    // Sets the application-wide static isDownloading flag to true,
                                    // as the other two success paths also do.
                                    WonderPublishApplication.isDownloading = true;
                                    customSnackBar.show("Deleted user successfully.", Snackbar.LENGTH_SHORT);
                                    // Switches to the members tab. ws_new_solid_color marks the
                                    // selected label and calendar_title the other one, the same
                                    // convention onClick uses, and the refetch then shows the
                                    // updated list.
                                    isAdminClicked = false;
                                    textviewAdminsOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.calendar_title));
                                    textviewMembersOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.ws_new_solid_color));

                                    fetchAllMembers();
                                } else if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("access denied")) {
                                    customSnackBar.show("Access denied, Please contact support.", Snackbar.LENGTH_SHORT);
                                }else {
                                    customSnackBar.show("Can not delete the user now, Please try after some time.", Snackbar.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception exp) {
                            loadingIndicatorView.setVisibility(View.GONE);
                            exp.printStackTrace();
                        }
                    }
                });
            } catch (Exception exp) {
                exp.printStackTrace();
            }
    }


    /**
     * Grants admin rights to the member, identified by username, through addAdmin. On status "OK"
     * it switches to the members tab and refetches the list the user has just left.
     */
    public void makeAdminFroGroup(GroupMember groupMember) {
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            String adminName = groupMember.getUsername();

            GroupApi groupApi = new GroupApi();
            groupApi.addAdmin(groupId,adminName, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401){
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMembersActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int status) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {

                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                WonderPublishApplication.isDownloading = true;
                                customSnackBar.show("Admin added successfully.", Snackbar.LENGTH_SHORT);
                                isAdminClicked = false;
                                textviewAdminsOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.calendar_title));
                                textviewMembersOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.ws_new_solid_color));

                                fetchAllMembers();
                            }else {
                                // Unlike deleteUserFromGroup, there is no separate "access denied"
                                // branch; every status other than "OK" gets this message.
                                customSnackBar.show("Can not make now, Please try after some time.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception exp) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        exp.printStackTrace();
                    }
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Removes admin rights through removeAdmin. On success the view switches to the admins tab,
     * where the user no longer appears.
     */
    public void removeAsAdmin(GroupMember groupMember) {
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            // The username is again the key the server uses; it is passed to removeAdmin as the
            // member to demote.
            String members = groupMember.getUsername();


            GroupApi groupApi = new GroupApi();
            groupApi.removeAdmin(groupId,members, new ResultListener() {
                @Override
                public void onWSResultFailed(String result, int errorCode) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    if (errorCode == 401){
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(GroupMembersActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int status) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {

                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                WonderPublishApplication.isDownloading = true;
                                customSnackBar.show("Removed Admin successfully.", Snackbar.LENGTH_SHORT);
                                isAdminClicked = true;
                                textviewAdminsOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.ws_new_solid_color));
                                textviewMembersOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.calendar_title));
                                // The refetch rebuilds both lists, so the user appears under
                                // members once the server no longer reports an admin userType for
                                // them.
                                fetchAllMembers();
                            }else {
                                customSnackBar.show("Can not remove now, Please try after some time.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception exp) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        exp.printStackTrace();
                    }
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }



    /**
     * The activity is finished and the right-slide animation replaces the default exit transition.
     * overridePendingTransition only takes effect when it is called right after finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /**
     * Both back views behave the same. Each tab click sets the flag, recolours the labels and
     * calls fetchAllMembers instead of swapping between the cached lists, so every tab switch
     * costs a network call.
     */
    @OnClick({R.id.btnBack, R.id.textview_header_back, R.id.textview_Admins_opt, R.id.textview_members_opt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.textview_header_back:
                onBackPressed();
                break;
            case R.id.textview_Admins_opt:
                isAdminClicked =true;
                textviewAdminsOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.ws_new_solid_color));
                textviewMembersOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.calendar_title));
                fetchAllMembers();

                break;
            case R.id.textview_members_opt:
                isAdminClicked =false;
                textviewAdminsOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.calendar_title));
                textviewMembersOpt.setTextColor(ContextCompat.getColor(GroupMembersActivity.this, R.color.ws_new_solid_color));

                fetchAllMembers();

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come before init, because init and the fetch use the injected recyclers
        // and loader.
        ButterKnife.bind(this);
        // setNavigationBarColor exists from API 21 on, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for the window to paint that bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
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

    /**
     * Every id that the binding class looks up must exist in this layout, or findRequiredView
     * throws while binding.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_members;
    }
}
