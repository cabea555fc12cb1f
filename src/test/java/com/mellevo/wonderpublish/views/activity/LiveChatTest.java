/*
 * Robolectric tests that open CustomPlayerActivity for a video resource with comments allowed and
 * check its live chat against the StandinServer rule. push simulates incoming chat messages by
 * sending a package-scoped CHAT_MESSAGE broadcast that carries a NotificationModel under the key
 * addMessage or deleteMessage. Tests wait with MediaTestSupport.until for the chat adapter's count
 * or for recorded requests, then assert on request parameters. One test overrides the youtubei
 * player answer before opening the screen to reach the just-ended state.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.models.NotificationModel;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The chat under a live class that has comments on (CustomPlayerActivity, as the library opens it): once YouTube
 * (the stand-in's host) says the class is live, its comments so far are shown. A comment shows at once and goes to
 * api/addQuestion; the server's echo of it replaces it instead of adding a
 * second row; pushed messages of others are added, and a pushed delete removes its row. A comment's menu
 * blocks its writer (api/blockUserComments, by the message) and lets them comment again (api/unblockUserComments).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Builds a chat message with only its id, text and sender set.
     */
    private static NotificationModel message(String id, String text, String sender) {
        NotificationModel model = new NotificationModel();
        model.setMessageId(id);
        model.setMessage(text);
        model.setSender(sender);
        return model;
    }

    @Test
    public void commentsAreSentEchoedPushedAndDeleted() {
        Context app = MediaTestSupport.signedIn();
        ChapterElementsModel lesson = new ChapterElementsModel("videos", "Work and energy");
        // Id 901 is checked later as the resId sent with the comment.
        lesson.setId("901");
        lesson.setBookId("101");
        lesson.setResLink("w0rk3n3rgy0");
        lesson.setAllowComments("on");
        Intent intent = new Intent(app, CustomPlayerActivity.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=w0rk3n3rgy0")
                .putExtra("shopView", false)
                .putExtra("intent", "videos")
                .putExtra("resLink", "w0rk3n3rgy0")
                .putExtra("chapterDetail", lesson)
                .putExtra("SHOW_NEW_HEADER", true);
        CustomPlayerActivity screen = Robolectric.buildActivity(CustomPlayerActivity.class, intent).setup().get();
        RecyclerView chat = screen.findViewById(R.id.chatMessageRecyclerView);
        // The count of 2 is the class's existing comments, loaded after the screen opens.
        MediaTestSupport.until("the class's comments", () -> chat.getAdapter().getItemCount() == 2);

        ((EditText) screen.findViewById(R.id.commentInputText)).setText("Is g constant?");
        screen.findViewById(R.id.sendCommentImageView).performClick();
        // The sent comment is added to the list at once, giving 3 rows, before the request is
        // seen.
        assertEquals(3, chat.getAdapter().getItemCount());
        MediaTestSupport.until("the comment to be sent", () -> standin.lastRequest("api/addQuestion") != null);
        assertEquals("901", standin.lastRequest("api/addQuestion").param("resId"));
        assertEquals("Is g constant?", standin.lastRequest("api/addQuestion").param("question"));

        // m1 echoes the user's own comment, so only m2 adds a row: 3 plus 1 gives 4.
        push(app, "addMessage", message("m1", "Is g constant?", "9876543210"));
        push(app, "addMessage", message("m2", "Nearly, near the surface", "teacher"));
        MediaTestSupport.until("the pushed messages", () -> chat.getAdapter().getItemCount() == 4);

        // Deleting m2 takes the count back from 4 to 3.
        push(app, "deleteMessage", message("m2", "Nearly, near the surface", "teacher"));
        MediaTestSupport.until("the delete", () -> chat.getAdapter().getItemCount() == 3);

        NotificationModel rude = message("m3", "spam", "student_7");
        // The menu handler is called directly with a RoboMenuItem instead of opening a row's menu;
        // block is checked by messageId and unblock by username.
        screen.optionItemCLicked(new RoboMenuItem(R.id.blockUser), rude);
        screen.optionItemCLicked(new RoboMenuItem(R.id.unBlockUser), rude);
        MediaTestSupport.until("block and unblock", () -> standin.lastRequest("api/blockUserComments") != null
                && standin.lastRequest("api/unblockUserComments") != null);
        assertEquals("m3", standin.lastRequest("api/blockUserComments").param("messageId"));
        assertEquals("student_7", standin.lastRequest("api/unblockUserComments").param("username"));
    }

    /** The live class "Work and energy" with comments on, as the library opens it. */
    private static ActivityController<CustomPlayerActivity> liveClass(Context app) {
        // Same lesson as in the first test, but without the shopView and SHOW_NEW_HEADER extras;
        // it returns the controller so tests can drive the lifecycle.
        ChapterElementsModel lesson = new ChapterElementsModel("videos", "Work and energy");
        lesson.setId("901");
        lesson.setBookId("101");
        lesson.setResLink("w0rk3n3rgy0");
        lesson.setAllowComments("on");
        return Robolectric.buildActivity(CustomPlayerActivity.class, new Intent(app, CustomPlayerActivity.class)
                .putExtra("videoUrl", "http://www.youtube.com/watch?v=w0rk3n3rgy0")
                .putExtra("intent", "videos")
                .putExtra("resLink", "w0rk3n3rgy0")
                .putExtra("chapterDetail", lesson)).setup();
    }

    @Test
    public void aCommentRepeatedBeforeItsEchoIsSentAgain() {
        CustomPlayerActivity screen = liveClass(MediaTestSupport.signedIn()).get();
        RecyclerView chat = screen.findViewById(R.id.chatMessageRecyclerView);
        MediaTestSupport.until("the class's comments", () -> chat.getAdapter().getItemCount() == 2);
        // The same text is sent twice before any echo is pushed, and both sends must reach
        // addQuestion.
        for (int i = 0; i < 2; i++) {
            ((EditText) screen.findViewById(R.id.commentInputText)).setText("Thank you");
            screen.findViewById(R.id.sendCommentImageView).performClick();
        }
        MediaTestSupport.until("both comments sent", () -> standin.requests("api/addQuestion").size() == 2);
    }

    @Test
    public void theClassPlaysAgainWhenTheUserComesBack() {
        ActivityController<CustomPlayerActivity> screen = liveClass(MediaTestSupport.signedIn());
        // Waits for the player field to be set, then runs a full leave-and-return lifecycle; the
        // player must still exist after resume.
        MediaTestSupport.until("the class to play", () -> screen.get().player != null);
        screen.pause().stop().restart().start().resume();
        assertNotNull(screen.get().player);
    }

    @Test
    public void aClassThatHasJustEndedIsReportedAsBeingProcessed() {
        // YouTube has no streams yet for a live class that has just ended
        standin.answer("youtubei/v1/player", "{\"playabilityStatus\":{\"status\":\"OK\"},\"videoDetails\":"
                + "{\"videoId\":\"w0rk3n3rgy0\",\"isLive\":false,\"isLiveContent\":true,\"isLowLatencyLiveStream\":true}}");
        // The overridden answer marks the video as live content that is no longer live, which must
        // produce the processing snackbar.
        CustomPlayerActivity screen = liveClass(MediaTestSupport.signedIn()).get();
        MediaTestSupport.until("the notice", () -> MediaTestSupport.snackbarShows(screen, "Video is being processed."));
    }

    private static void push(Context app, String kind, NotificationModel model) {
        // setPackage limits the broadcast to the app's own package, and the extra's key chooses
        // between adding and deleting.
        app.sendBroadcast(new Intent("CHAT_MESSAGE").putExtra(kind, model).setPackage(app.getPackageName()));
    }
}
