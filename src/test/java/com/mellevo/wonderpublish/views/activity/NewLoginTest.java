package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.PrefManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen a crash restart opens: the id is looked up first, then a known user gives the password. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void aKnownIdAsksForThePasswordAndLogsIn() {
        Context context = AccountTestSupport.start();
        new PrefManager(context).setFirstTimeLaunch(false);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent(context, NewLoginActivity.class)).setup().get();
        Pump.until("the id page", () -> login.findViewById(R.id.nextBtn) != null);

        standin.answer("log/login", "{\"status\":\"userExists\"}");
        ((EditText) login.findViewById(R.id.loginPhoneEditText)).setText("9876543210");
        login.findViewById(R.id.nextBtn).performClick();
        View password = login.findViewById(R.id.loginPassLayout);
        Pump.until("the password page", () -> password.getVisibility() == View.VISIBLE);
        assertEquals("9876543210", standin.lastRequest("log/login").param("username"));

        standin.reset();
        ((EditText) login.findViewById(R.id.loginPassEditText)).setText("secret1");
        login.findViewById(R.id.nextBtn).performClick();

        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret1", standin.lastRequest("log/login").param("password"));
        assertEquals("true", WonderPrefs.getInstance(context).getLoginType());
        assertEquals("Asha Verma", WonderPrefs.getInstance(context).getUserName());
    }
}
