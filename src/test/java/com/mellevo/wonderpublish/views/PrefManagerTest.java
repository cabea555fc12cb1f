package com.mellevo.wonderpublish.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The welcome slides show on a fresh install only: the first launch, once marked done, stays done
 * for every later start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefManagerTest {

    @Test
    public void firstLaunchIsRememberedAcrossStarts() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new PrefManager(context).isFirstTimeLaunch());

        new PrefManager(context).setFirstTimeLaunch(false);

        assertFalse(new PrefManager(context).isFirstTimeLaunch());
    }
}
