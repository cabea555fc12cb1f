/*
 * Tests WSVideosActivity under Robolectric against StandinServer's seeded channel of three videos.
 * Each test signs in first, builds the screen and waits until the list shows rows, or until the
 * coming-soon placeholder is visible when the request is set to fail. A tap on a row's card must
 * start CustomMediaPlayer with the video's resLink and name. The audio control must start
 * AudioPlayerService with that same resLink. After a failed load, the action bar's refresh item
 * must fetch the list again and hide the placeholder.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.AudioPlayerService;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel's latest videos. The list comes from youtube/getLatestVideosForChannel (the stand-in's seeded
 * channel), a tap opens the video in the in-app player, and a failed request leaves the "coming soon" placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class WSVideosActivityTest {

    /**
     * A new server for each test, so the answers set by one test and the requests it records do
     * not reach another.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void theChannelsVideosAreListedAndATapPlaysOne() {
        MediaTestSupport.signedIn();
        WSVideosActivity screen = Robolectric.buildActivity(WSVideosActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.videoRecyclerViewWA);
        // Laid-out rows mean the adapter has its data, so the item count and the first row can be
        // read right after.
        MediaTestSupport.until("the videos", () -> list.getChildCount() > 0);

        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Newton's laws", ((TextView) row.findViewById(R.id.videolinktitle)).getText().toString());
        row.findViewById(R.id.videoCard).performClick();
        // The player is started from the activity, so that activity's shadow records the intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomMediaPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("n3wt0nL4ws0", started.getStringExtra("resLink"));
        assertEquals("Newton's laws", started.getStringExtra("videoResName"));
    }

    /** Play Audio starts the audio service once the video's share link is made. */
    @Test
    public void playAudioStartsTheAudioServiceWithTheVideosShareLink() {
        Context app = MediaTestSupport.signedIn();
        WSVideosActivity screen = Robolectric.buildActivity(WSVideosActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.videoRecyclerViewWA);
        MediaTestSupport.until("the videos", () -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.showaudioview).performClick();
        // Services are recorded on the application's shadow. The test waits because the service
        // starts only after the share link is made.
        MediaTestSupport.until("the audio service", () -> shadowOf((Application) app).peekNextStartedService() != null);
        Intent service = shadowOf((Application) app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), service.getComponent().getClassName());
        assertEquals("Start_Service", service.getAction());
        assertEquals("n3wt0nL4ws0", service.getStringExtra("resLink"));
    }

    @Test
    public void afterAFailedRequestTheBarsRefreshListsTheVideos() {
        MediaTestSupport.signedIn();
        // Makes the first channel request fail with status 500. clearAnswer lets the refresh get
        // the seeded videos.
        standin.answer("youtube/getLatestVideosForChannel", 500, "{}");
        WSVideosActivity screen = Robolectric.buildActivity(WSVideosActivity.class).setup().get();
        MediaTestSupport.until("the placeholder", () -> screen.findViewById(R.id.comingSoonTxt).getVisibility() == View.VISIBLE);
        standin.clearAnswer("youtube/getLatestVideosForChannel");

        // the refresh item of the screen's action bar
        assertTrue(screen.getSupportActionBar().isShowing());
        // The refresh item is found by the view id 101. It must be shown on the visible action bar
        // before it is clicked.
        View refresh = screen.findViewById(101);
        assertTrue(refresh.isShown());
        refresh.performClick();
        RecyclerView list = screen.findViewById(R.id.videoRecyclerViewWA);
        MediaTestSupport.until("the videos", () -> list.getChildCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // Two requests in all: the failed first load and the one made by the refresh.
        assertEquals(2, standin.requests("youtube/getLatestVideosForChannel").size());
        assertEquals(View.GONE, screen.findViewById(R.id.comingSoonTxt).getVisibility());
    }

    @Test
    public void aFailedRequestLeavesThePlaceholder() {
        MediaTestSupport.signedIn();
        standin.answer("youtube/getLatestVideosForChannel", 500, "{}");
        WSVideosActivity screen = Robolectric.buildActivity(WSVideosActivity.class).setup().get();
        // The only check is the wait itself, which passes once the placeholder is visible after
        // the failed load.
        MediaTestSupport.until("the placeholder", () -> screen.findViewById(R.id.comingSoonTxt).getVisibility() == View.VISIBLE);
    }
}
