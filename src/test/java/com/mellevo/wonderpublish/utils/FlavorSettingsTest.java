package com.mellevo.wonderpublish.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.NewSplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader the books open in is the one the flavour names; without a context to read the names
 * from, the login screen falls back to the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FlavorSettingsTest {

    @Test
    public void bookContentIsTheNamedScreenAndLoginFallsBackToTheSplash() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.book_content_screen_name),
                new FlavorSettings(context).getBookContentClass().getName());
        assertEquals(NewSplashScreen.class, new FlavorSettings().getLoginClass());
    }
}
