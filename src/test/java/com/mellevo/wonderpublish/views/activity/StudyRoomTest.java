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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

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
 * The study room on the home screen's Doubts page: the user's groups, discovering and joining a group,
 * and creating a group with its first post, which then opens on its wall.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyRoomTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set before each test; nextStarted and shadowStarted read the activities started from this
     * context.
     */
    private Context app;

    @Before
    public void signIn() {
        // Must run before any screen opens, because every test builds its screen from this
        // context.
        app = SignedIn.start();
    }

    @Test
    public void aDiscoveredPublicGroupIsJoinedFromItsWall() {
        // Opening the room starts the load of the user's groups; clicks made before it arrives
        // would find no rows.
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        assertNotNull(row(room, R.id.recyclerView_groups, "Chemistry Club"));

        // The discovery tab replaces the list's contents, so the count goes from the user's 2
        // groups to 4 discovered ones.
        click(room, R.id.textView_discovery_group);
        until("the discovered groups", () -> count(room, R.id.recyclerView_groups) == 4);
        click(row(room, R.id.recyclerView_groups, "Biology Basics"));
        // Takes the intent the tapped row started; its GROUP_ID extra decides which group the wall
        // loads.
        Intent wallIntent = nextStarted(app);
        assertEquals("4", wallIntent.getStringExtra("GROUP_ID"));

        StudyGroupDetailsActivity wall = Robolectric.buildActivity(StudyGroupDetailsActivity.class, wallIntent).setup().get();
        until("the group's posts", () -> count(wall, R.id.recyclerView_groups_details) == 1);
        // For a non-member of a public group the button offers to join, and the post composer
        // stays hidden until the join succeeds.
        until("the join button", () -> text(wall, R.id.button_join).equals("Join Group"));
        assertFalse(visible(wall, R.id.layout_post));

        click(wall, R.id.button_join);
        // The exit/report spinner appears only once the wall has reloaded as a member, so the
        // snackbar and the composer are checked after this wait.
        until("the member's wall", () -> visible(wall, R.id.layout_exit_report_spinner));
        assertTrue(snackbarShows(wall, "Joined successfully."));
        assertTrue(visible(wall, R.id.layout_post));
    }

    @Test
    public void aPrivateGroupTakesAJoinRequestAndShowsNoPosts() {
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.textView_discovery_group);
        until("the discovered groups", () -> count(room, R.id.recyclerView_groups) == 4);
        click(row(room, R.id.recyclerView_groups, "JEE Droppers"));
        // A private group's wall, built from the started intent just as for the public one.
        StudyGroupDetailsActivity wall = Robolectric.buildActivity(StudyGroupDetailsActivity.class, nextStarted(app)).setup().get();
        until("the join button", () -> text(wall, R.id.button_join).equals("Request to Join"));

        click(wall, R.id.button_join);
        until("the request", () -> text(wall, R.id.button_join).equals("Requested"));
        assertTrue(snackbarShows(wall, "Your Request has sent."));
        // (a reload of the previous test's wall may still come in: only this group's posts count)
        assertTrue(standin.requests("groups/getGroupPostsDetails").stream().noneMatch(r -> "3".equals(r.param("groupId"))));
    }

    @Test
    public void aNewGroupIsCreatedWithItsFirstPostAndOpensForItsAdmin() {
        // Opens the room and waits for its first load so the create form's result is not
        // overwritten by a late list update.
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        // The header button shows the create form; typing the name and pressing the main button
        // sends groupCreate.
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("Optics Lab");
        click(room, R.id.button_create_group_main);
        // The cover step appears only after groupCreate is answered, so the recorded request is in
        // place for the next check.
        until("the cover step", () -> visible(room, R.id.layout_create_group_cover));
        // Compared ignoring case, so either spelling of the default privacy type passes.
        assertTrue("public".equalsIgnoreCase(standin.lastRequest("groups/groupCreate").param("privacyType")));

        // Skipping the cover goes straight to the first-post step.
        click(room, R.id.button_skip_cover);
        ((EditText) room.findViewById(R.id.editText_first_post)).setText("Welcome to Optics Lab!");
        click(room, R.id.button_next_post);
        // Peeks instead of taking, so the wall's intent stays queued for nextStarted on the next
        // line.
        until("the new group's wall", () -> shadowStarted() != null);
        Intent wallIntent = nextStarted(app);
        assertEquals("5", wallIntent.getStringExtra("GROUP_ID"));

        // The first post typed during creation must be the wall's only row.
        StudyGroupDetailsActivity wall = Robolectric.buildActivity(StudyGroupDetailsActivity.class, wallIntent).setup().get();
        until("the first post", () -> count(wall, R.id.recyclerView_groups_details) == 1);
        assertNotNull(row(wall, R.id.recyclerView_groups_details, "Welcome to Optics Lab!"));
        // As the group's creator the user sees the admin label instead of a join button, along
        // with the settings layout.
        until("the admin's wall", () -> text(wall, R.id.button_join).equals("You're Admin"));
        assertEquals("Optics Lab", text(wall, R.id.textview_group_name_header));
        assertTrue(visible(wall, R.id.layout_settings));
    }

    @Test
    public void aPickedCoverForANewGroupIsUploadedWithTheBoundaryItsBodyUses() {
        // Same creation path as above, but a cover image is picked before going on.
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("Optics Lab");
        click(room, R.id.button_create_group_main);
        until("the cover step", () -> visible(room, R.id.layout_create_group_cover));
        // The upload tile starts a picker, and pickImage answers it with an image.
        click(room, R.id.imageView_group_cover_upload);
        pickImage(room);
        click(room, R.id.button_next_cover);
        // The cover upload goes out after the next button, so the test polls for it before
        // inspecting it.
        until("the upload", () -> standin.lastRequest("groups/addGroupCoverImage") != null);
        // Checks the recorded multipart upload with the shared helper from GroupScreens.
        assertBoundaryIsTheBodys(standin.lastRequest("groups/addGroupCoverImage"));
    }

    @Test
    public void aNewGroupsDescriptionTypedWithAPickedCoverIsSavedAfterTheUpload() {
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("Optics Lab");
        click(room, R.id.button_create_group_main);
        until("the cover step", () -> visible(room, R.id.layout_create_group_cover));
        ((EditText) room.findViewById(R.id.editText_group_description)).setText("Lenses and mirrors");
        click(room, R.id.imageView_group_cover_upload);
        pickImage(room);
        click(room, R.id.button_next_cover);
        until("the first-post step", () -> visible(room, R.id.layout_create_group_post));
        // The description is sent only after the step moves on, so the test waits for the request
        // rather than asserting right away.
        until("the description saved", () -> standin.lastRequest("groups/updateGroupDescription") != null);
        assertEquals("Lenses and mirrors", standin.lastRequest("groups/updateGroupDescription").param("description"));
    }

    @Test
    public void aFirstPostsImageThatFailsToUploadIsReportedAsFailed() {
        // A 200 status with an HTML body: the status reads as success, so the failure has to come
        // from a body the app cannot use.
        standin.answer("groups/createPostImgFileForGroup", 200, "<html>Bad gateway</html>");
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("Optics Lab");
        click(room, R.id.button_create_group_main);
        until("the cover step", () -> visible(room, R.id.layout_create_group_cover));
        click(room, R.id.button_skip_cover);
        ((EditText) room.findViewById(R.id.editText_first_post)).setText("Welcome to Optics Lab!");
        click(room, R.id.image_attach_answer);
        pickImage(room);
        click(room, R.id.button_next_post);
        // The screen reports the failed image upload with a toast, whose text is polled until it
        // appears.
        until("the failure", () -> "Couldn't upload post image! Please try after some time.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFirstPostsPictureIsPickedFromTheUsersPhotos() {
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("Optics Lab");
        click(room, R.id.button_create_group_main);
        until("the cover step", () -> visible(room, R.id.layout_create_group_cover));
        click(room, R.id.button_skip_cover);
        click(room, R.id.image_attach_answer);
        // Attaching opens a picker for result whose data is the shared external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(room).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void aSearchAfterScrollingToTheEndListsTheMatchingGroup() {
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        NestedScrollView scroll = room.findViewById(R.id.nested_seroll_view);
        // Lays out a 1080×200 viewport by hand, because scrolling has no effect before the view is
        // measured.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 1080, 200);
        // Scrolling to the child's height less the viewport puts the bottom edge at the end. A 900
        // px tall list scrolls to 700, which is what asks for the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - 200);
        // Start 20 is the second page's offset. Waiting for the loader to hide as well keeps the
        // search from racing that page.
        until("the next page", () -> "20".equals(standin.lastRequest("groups/getMyGroupsList").param("start"))
                && room.findViewById(R.id.idPBLoading).getVisibility() == View.GONE);
        ((EditText) room.findViewById(R.id.autocomplete_textView_search_group)).setText("Chem");
        // The typed text filters the list down to the one group whose name matches.
        until("the matching group", () -> count(room, R.id.recyclerView_groups) == 1);
    }

    @Test
    public void aGroupWithoutANameIsRefused() {
        WSLandingActivity room = GroupScreens.studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(room, R.id.button_create_group_header);
        ((EditText) room.findViewById(R.id.textView_group_name)).setText("  ");
        click(room, R.id.button_create_group_main);
        // The refusal is an error on the name field itself, not a toast.
        assertEquals("Please Enter Group Name.", String.valueOf(((TextView) room.findViewById(R.id.textView_group_name)).getError()));
        // No groupCreate was recorded, so the check happens before any request is sent.
        assertNull(standin.lastRequest("groups/groupCreate"));
    }

    /**
     * Peeks at the next started activity without removing it, so a later nextStarted still gets
     * the same intent.
     */
    private Intent shadowStarted() {
        return org.robolectric.Shadows.shadowOf((android.app.Application) app).peekNextStartedActivity();
    }
}
