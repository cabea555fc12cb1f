/*
 * Checks two screens built with Robolectric. EarnPointsDescriptionActivity fills its ViewPager
 * from a CustomFragmentAdapter. With SHOW_ONLY set to "profile" the adapter holds one
 * WSProfilePointsFragment, whose close icon finishes the screen; without it the adapter holds an
 * answer tab and a flash-card tab. CustomErrorActivity finishes at once when its intent lacks the
 * crash config. It stays open with a wired restart button when the intent carries the config that
 * CustomActivityOnCrash holds.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.WSAnswerPointsFragment;
import com.mellevo.wonderpublish.views.fragment.WSFlashCardPointsFragment;
import com.mellevo.wonderpublish.views.fragment.WSProfilePointsFragment;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The earn-points rules reached from the profile, and the crash screen that needs the crash details. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndCrashScreenTest {

    private Context context;

    @Before
    public void setUp() {
        // No session is stored here; these screens are opened with only the started application
        // context.
        context = AccountTestSupport.start();
    }

    @Test
    public void theProfileShowsItsPointRulesAndTheRestShowAnswersAndFlashCards() {
        EarnPointsDescriptionActivity profilePoints = Robolectric.buildActivity(EarnPointsDescriptionActivity.class,
                new Intent(context, EarnPointsDescriptionActivity.class).putExtra("SHOW_ONLY", "profile")).setup().get();
        CustomFragmentAdapter tabs = (CustomFragmentAdapter) ((ViewPager) profilePoints.findViewById(R.id.viewPager)).getAdapter();
        // A count of 1 shows the SHOW_ONLY extra left the profile tab alone.
        assertEquals(1, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof WSProfilePointsFragment);
        // The close icon belongs to the fragment's view, which exists only once the fragment is
        // attached, so the test waits for it before clicking.
        Pump.until("the profile points", () -> profilePoints.findViewById(R.id.image_close_point) != null);
        profilePoints.findViewById(R.id.image_close_point).performClick();
        assertTrue(profilePoints.isFinishing());

        // Without the extra the adapter builds two tabs, answers at position 0 and flash cards at
        // position 1, with its own title for the second.
        EarnPointsDescriptionActivity points = Robolectric.buildActivity(EarnPointsDescriptionActivity.class,
                new Intent(context, EarnPointsDescriptionActivity.class)).setup().get();
        tabs = (CustomFragmentAdapter) ((ViewPager) points.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(2, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof WSAnswerPointsFragment);
        assertTrue(tabs.getItem(1) instanceof WSFlashCardPointsFragment);
        assertEquals("FlashCards Points", tabs.getPageTitle(1));
    }

    @Test
    public void theCrashScreenClosesWithoutCrashDetailsAndOffersItsButtonWithThem() {
        // This intent carries no crash config extra, so the screen is expected to finish straight
        // away.
        CustomErrorActivity bare = Robolectric.buildActivity(CustomErrorActivity.class,
                new Intent(context, CustomErrorActivity.class)).setup().get();
        assertTrue(bare.isFinishing());

        // The extra uses the library's config key and the config CustomActivityOnCrash currently
        // holds, as a crash hand-off would carry it.
        Intent crashed = new Intent(context, CustomErrorActivity.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_CONFIG", CustomActivityOnCrash.getConfig());
        CustomErrorActivity screen = Robolectric.buildActivity(CustomErrorActivity.class, crashed).setup().get();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.restartbtn).hasOnClickListeners());
    }
}
