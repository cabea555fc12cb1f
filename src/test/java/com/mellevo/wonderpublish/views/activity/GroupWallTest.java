/*
 * Exercises a group wall as a plain member sees it, opened from the study room's group list
 * through GroupScreens. openChemistryClub() waits for the one post and for the member's exit and
 * report spinner, and most tests start there. Rows are found again by the post's text after each
 * action, because reloads can rebuild them. Requests recorded by the StandinServer rule show what
 * was sent, and broadcasts sent on the app context feed the wall's notification badge.
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.MediaTestSupport.snackbarShows;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.assertBoundaryIsTheBodys;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.click;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.count;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.pickImage;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.row;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.shows;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.until;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A group's wall as a plain member opens it from My Groups: its posts, liking, commenting and replying,
 * reporting a post, and leaving the group; a member sees no admin settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupWallTest {

    /**
     * Rows are found by this text, so it must match the post text that the server returns.
     */
    private static final String POST = "Welcome, chemists!";

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    /**
     * Waits for the one post and the member controls; a test that needs another post count must
     * not use this helper.
     */
    private StudyGroupDetailsActivity openChemistryClub() {
        StudyGroupDetailsActivity wall = GroupScreens.wall(app, "Chemistry Club");
        until("the posts", () -> count(wall, R.id.recyclerView_groups_details) == 1);
        // The exit and report spinner is shown to members, marking the wall as seen by a
        // non-admin.
        until("the member's wall", () -> visible(wall, R.id.layout_exit_report_spinner));
        return wall;
    }

    @Test
    public void aMemberLikesCommentsRepliesAndReportsAPost() {
        StudyGroupDetailsActivity wall = openChemistryClub();
        // A plain member gets no settings entry.
        assertFalse(visible(wall, R.id.layout_settings));

        click(row(wall, R.id.recyclerView_groups_details, POST).findViewById(R.id.imageView_like));
        // The row is looked up again inside the wait, so a rebound row is still read.
        until("the like counted", () -> shows(row(wall, R.id.recyclerView_groups_details, POST)
                .findViewById(R.id.textView_like_count), "1"));

        // The row is fetched after the like, as the earlier view may no longer be the one shown.
        View post = row(wall, R.id.recyclerView_groups_details, POST);
        click(post, R.id.imageView_commend);
        ((EditText) post.findViewById(R.id.editText_comment)).setText("Glad to be here.");
        click(post, R.id.imageView_send_comment);
        // Both texts must show at once, so the comment is listed and the comments are expanded.
        until("the comment", () -> shows(row(wall, R.id.recyclerView_groups_details, POST), "Hide Comments")
                && shows(row(wall, R.id.recyclerView_groups_details, POST), "Glad to be here."));

        View comment = row(wall, R.id.recyclerView_groups_details, POST);
        // The reply opens from the same row, found again after the comment was added.
        click(comment, R.id.textView_replay);
        ((EditText) comment.findViewById(R.id.editText_replay)).setText("Welcome aboard!");
        click(comment, R.id.imageView_send_replay);
        // The wait checks for the reply counter text exactly as the row shows it.
        until("the reply", () -> shows(row(wall, R.id.recyclerView_groups_details, POST), "View 1 Replay"));
        assertEquals("Welcome aboard!", standin.lastRequest("groups/replyForCommentOfGroup").param("description"));

        // The report menu is a popup, so its item is fired through ShadowPopupMenu rather than by
        // a click.
        click(row(wall, R.id.recyclerView_groups_details, POST).findViewById(R.id.imageView_report_menu));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_report_post, 0);
        until("the report", () -> standin.lastRequest("groups/reportPostAsSpam") != null);
        // The report names the shown post by id "13".
        assertEquals("13", standin.lastRequest("groups/reportPostAsSpam").param("postId"));
    }

    @Test
    public void aPostedImageIsUploadedWithTheBoundaryItsBodyUses() {
        StudyGroupDetailsActivity wall = openChemistryClub();
        ((EditText) wall.findViewById(R.id.editText_post)).setText("Our titration setup");
        click(wall, R.id.button_attach_image);
        pickImage(wall);
        click(wall, R.id.button_post);
        until("the image upload", () -> standin.lastRequest("groups/createPostImgFileForGroup") != null);
        // The post image upload must use the boundary given in its own Content-Type header.
        assertBoundaryIsTheBodys(standin.lastRequest("groups/createPostImgFileForGroup"));
    }

    @Test
    public void aMemberLeavesTheGroupAfterConfirming() {
        StudyGroupDetailsActivity wall = openChemistryClub();
        // The listener is attached later than the view, so the test waits for it before using it.
        until("the exit menu", () -> ((Spinner) wall.findViewById(R.id.spinner_exit_report)).getOnItemSelectedListener() != null);
        Spinner exit = wall.findViewById(R.id.spinner_exit_report);
        // Index 2 is the spinner row that asks to leave the group.
        exit.setSelection(2);
        // what picking the row does (the spinner reports a pick when it is laid out)
        exit.getOnItemSelectedListener().onItemSelected(exit, exit.getAdapter().getView(2, null, exit), 2, 2);
        // Choosing that row opens an AlertDialog that asks for confirmation.
        until("the exit question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        yes.performClick();
        // The wall finishes only after the positive button is pressed.
        until("the wall closed", wall::isFinishing);

        // A new study room loads the groups again and now lists one group instead of two.
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 1);
        assertNull(row(room, R.id.recyclerView_groups, "Chemistry Club"));
    }

    @Test
    public void anEmptyPostIsRefusedAndAFailedLoadSaysSo() {
        // A 404 on the posts makes the wall show its load error and the empty posts layout.
        standin.answer("groups/getGroupPostsDetails", 404, "{}");
        // Uses GroupScreens.wall directly because openChemistryClub would wait for a post that
        // never comes.
        StudyGroupDetailsActivity wall = GroupScreens.wall(app, "Chemistry Club");
        until("the error", () -> snackbarShows(wall, "Server error! please try after some time."));
        assertTrue(visible(wall, R.id.empty_layout_post));

        ((EditText) wall.findViewById(R.id.editText_post)).setText("   ");
        click(wall, R.id.button_post);
        until("the refusal", () -> snackbarShows(wall, "Please enter content."));
        // No post request is recorded, so the refusal happens before any call.
        assertNull(standin.lastRequest("groups/createPostDescriptionForGroup"));
    }

    @Test
    public void theWallsBellCountsEachNewPostOnceAndStaysCappedPastNine() {
        StudyGroupDetailsActivity wall = openChemistryClub();
        TextView badge = wall.findViewById(R.id.notification_count);
        // A POST_CREATED broadcast raises the badge by one.
        app.sendBroadcast(new Intent("notificationReceiver").putExtra("resType", "POST_CREATED"));
        // Idling the main looper delivers the broadcast before the badge is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge.getText().toString());

        // Setting "9+" by hand puts the badge at its cap without sending ten broadcasts.
        badge.setText("9+");
        app.sendBroadcast(new Intent("notificationReceiver").putExtra("resType", "POST_CREATED"));
        shadowOf(Looper.getMainLooper()).idle();
        // A further post leaves "9+" unchanged rather than counting past the cap.
        assertEquals("9+", badge.getText().toString());
    }
}
