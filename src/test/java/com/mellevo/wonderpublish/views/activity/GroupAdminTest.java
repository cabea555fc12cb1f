/*
 * Tests what a group admin can do from a wall's settings, using the GroupScreens helpers to open
 * screens, click, read rows and wait while the main looper runs. Every test reaches the settings
 * through settings(), which opens the wall, checks that the user is its admin and builds the
 * settings screen from the intent the wall started. open() then clicks a settings row and builds
 * the screen it starts, after checking that group id "1" was passed. The StandinServer rule
 * records the app's requests, so checks read request parameters and counts as well as what the
 * screens show.
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.MediaTestSupport.snackbarShows;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.assertBoundaryIsTheBodys;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.click;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.count;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.nextStarted;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.pickImage;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.row;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.text;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.until;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Administering a group from its wall's settings: join requests, members and admins, reported posts.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminTest {

    /**
     * A fresh rule per test keeps each test's recorded requests apart.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        // The signed-in context is kept, because nextStarted reads started intents from the
        // application.
        app = SignedIn.start();
    }

    /** The settings of Physics Circle, opened from its wall by its admin. */
    private GroupSettingsActivity settings() {
        StudyGroupDetailsActivity wall = GroupScreens.wall(app, "Physics Circle");
        // The join button reads "You're Admin" only for the group's admin; until then the settings
        // row may not lead anywhere.
        until("the admin's wall", () -> text(wall, R.id.button_join).equals("You're Admin"));
        click(wall, R.id.layout_settings);
        // nextStarted idles the main looper before taking the intent, so the click's start has
        // been queued.
        GroupSettingsActivity settings = Robolectric.buildActivity(GroupSettingsActivity.class, nextStarted(app)).setup().get();
        assertEquals("Physics Circle", text(settings, R.id.textview_header_admin_settings));
        return settings;
    }

    /**
     * Shared by every settings row; the type parameter returns the built screen already cast.
     */
    private <T extends android.app.Activity> T open(GroupSettingsActivity settings, int row, Class<T> screen) {
        click(settings, row);
        Intent intent = nextStarted(app);
        // Each settings screen is started with the group id "1" as a string extra.
        assertEquals("1", intent.getStringExtra("GROUP_ID"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theAdminApprovesARequestMakesAnAdminAndDeletesAReportedPost() {
        GroupSettingsActivity settings = settings();

        GroupMemberRequestActivity requests = open(settings, R.id.layout_members_request, GroupMemberRequestActivity.class);
        // The list must have exactly one request before the approve button is clicked.
        until("the request", () -> count(requests, R.id.recyclerView_members_request) == 1);
        click(row(requests, R.id.recyclerView_members_request, "Meera Iyer"), R.id.textview_approve);
        until("the approval", () -> snackbarShows(requests, "Approved."));
        // The empty layout is shown once the only request has been handled.
        until("no requests left", () -> visible(requests, R.id.empty_layout));

        GroupMembersActivity members = open(settings, R.id.layout_members, GroupMembersActivity.class);
        // The members tab must be chosen before the members list is counted.
        click(members, R.id.textview_members_opt);
        // The approved requester now appears among the two members.
        until("the members", () -> count(members, R.id.recyclerView_members) == 2);
        assertNotNull(row(members, R.id.recyclerView_members, "Meera Iyer"));
        click(row(members, R.id.recyclerView_members, "Ravi Kumar"), R.id.textview_make_admin);
        until("the new admin", () -> snackbarShows(members, "Admin added successfully."));
        // The member made admin leaves the members list, so it drops from 2 rows to 1.
        until("the members without him", () -> count(members, R.id.recyclerView_members) == 1);
        click(members, R.id.textview_Admins_opt);
        // The admins list then holds two entries, the current admin and the new one.
        until("the admins", () -> count(members, R.id.recyclerView_admins) == 2);

        GroupReportedActivity reported = open(settings, R.id.layout_reported, GroupReportedActivity.class);
        until("the reported user", () -> count(reported, R.id.recyclerView_reports_members) == 1);
        // Switching to the posts tab shows the reported posts, separate from the reported users.
        click(reported, R.id.textview_reported_post);
        until("the reported post", () -> count(reported, R.id.recyclerView_reports_posts) == 1);
        click(row(reported, R.id.recyclerView_reports_posts, "Buy followers cheap"), R.id.textview_remove);
        // The deletion is done once the delete call is recorded and the reported posts have been
        // fetched a second time, which is the reload after it.
        until("the post deleted", () -> standin.lastRequest("groups/deletePostFromGroup") != null
                && standin.requests("groups/getGroupReportedPosts").size() == 2);
        until("no reported posts", () -> visible(reported, R.id.empty_layout));
    }

    @Test
    public void aPickedCoverIsUploadedWithTheBoundaryItsBodyUses() {
        GroupEditGroupActivity edit = open(settings(), R.id.layout_edit_group, GroupEditGroupActivity.class);
        // The main step's button moves the edit screen to the cover step.
        click(edit, R.id.button_create_group_main);
        until("the cover step", () -> visible(edit, R.id.layout_create_group_cover));
        click(edit, R.id.imageView_group_cover_upload);
        // pickImage answers the picker that the upload icon started with an 8x8 PNG.
        pickImage(edit);
        click(edit, R.id.button_next_cover);
        until("the upload", () -> standin.lastRequest("groups/addGroupCoverImage") != null);
        // Checks that the body's first line is the boundary named in the Content-Type header.
        assertBoundaryIsTheBodys(standin.lastRequest("groups/addGroupCoverImage"));
    }

    @Test
    public void aDescriptionTypedWithAPickedCoverIsSavedAfterTheUpload() {
        GroupEditGroupActivity edit = open(settings(), R.id.layout_edit_group, GroupEditGroupActivity.class);
        click(edit, R.id.button_create_group_main);
        until("the cover step", () -> visible(edit, R.id.layout_create_group_cover));
        ((EditText) edit.findViewById(R.id.editText_group_description)).setText("Mechanics and optics");
        click(edit, R.id.imageView_group_cover_upload);
        pickImage(edit);
        click(edit, R.id.button_next_cover);
        // The description is sent after the cover upload and carries the typed text.
        until("the description saved", () -> standin.lastRequest("groups/updateGroupDescription") != null);
        assertEquals("Mechanics and optics", standin.lastRequest("groups/updateGroupDescription").param("description"));
        // The edit screen finishes once the description has been saved.
        until("the screen closed", edit::isFinishing);
    }

    @Test
    public void backOnTheCoverStepReturnsToTheGroupsNameAndPrivacy() {
        GroupEditGroupActivity edit = open(settings(), R.id.layout_edit_group, GroupEditGroupActivity.class);
        click(edit, R.id.button_create_group_main);
        until("the cover step", () -> visible(edit, R.id.layout_create_group_cover));
        click(edit, R.id.imageView_group_cover_back);
        // Back from the cover step shows the main step again.
        assertTrue(visible(edit, R.id.layout_create_group_main));
    }

    @Test
    public void aPostsImageThatFailsToUploadIsReportedAsFailed() {
        // The reply has status 200 but an HTML body, so the failure must come from reading the
        // body, not from the status.
        standin.answer("groups/createPostImgFileForGroup", 200, "<html>Bad gateway</html>");
        GroupEditGroupActivity edit = open(settings(), R.id.layout_edit_group, GroupEditGroupActivity.class);
        ((EditText) edit.findViewById(R.id.editText_first_post)).setText("Welcome back!");
        click(edit, R.id.image_attach_answer);
        pickImage(edit);
        click(edit, R.id.button_next_post);
        // Waits for the toast, which is the only sign of the failed upload that the test reads.
        until("the failure", () -> "Couldn't upload post image! Please try after some time.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRejectedRequestDoesNotMakeAMember() {
        GroupMemberRequestActivity requests = open(settings(), R.id.layout_members_request, GroupMemberRequestActivity.class);
        until("the request", () -> count(requests, R.id.recyclerView_members_request) == 1);
        // Remove on a request row rejects the request rather than removing a member.
        click(row(requests, R.id.recyclerView_members_request, "Meera Iyer"), R.id.textview_remove);
        until("the rejection", () -> snackbarShows(requests, "Rejected."));
        // The delete call names the requester by the username value recorded for it.
        assertEquals("9000000003", standin.lastRequest("groups/deleteJoinRequest").param("username"));

        // Reusing the requests screen's intent passes the same group id to the members screen.
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, requests.getIntent()).setup().get();
        click(members, R.id.textview_members_opt);
        until("the members", () -> count(members, R.id.recyclerView_members) == 1);
        // After the rejection the requester is absent and the existing member is the only row.
        assertNull(row(members, R.id.recyclerView_members, "Meera Iyer"));
        assertTrue(row(members, R.id.recyclerView_members, "Ravi Kumar") != null);
    }
}
