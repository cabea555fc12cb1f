/*
 * Robolectric tests of NewLoginActivity's two-step sign-in. enterId marks the app as past its
 * first launch, opens the screen, types an id and presses next, and each test then follows the
 * branch that id leads to. The StandinServer rule keeps the requests the screen sends, which the
 * tests read back through lastRequest. It also supplies the OTP issued for a number, and answer
 * replaces one endpoint's reply within a single test. 9876543210 is handled as a known id and
 * 9000000001 as an unknown one.
 */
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

/**
 * The login screen a crash restart opens: the id is looked up first, then a known user gives the password and
 * an unknown one is sent an OTP and signs up.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private NewLoginActivity enterId(Context context, String id) {
        // The flag is written before the activity is built, so it is already set when the screen
        // reads it during setup.
        new PrefManager(context).setFirstTimeLaunch(false);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent(context, NewLoginActivity.class)).setup().get();
        // The id page can be inflated after setup returns, so the test waits for nextBtn before
        // typing into the phone field.
        Pump.until("the id page", () -> login.findViewById(R.id.nextBtn) != null);
        ((EditText) login.findViewById(R.id.loginPhoneEditText)).setText(id);
        login.findViewById(R.id.nextBtn).performClick();
        return login;
    }

    @Test
    public void aKnownIdAsksForThePasswordAndLogsIn() {
        Context context = AccountTestSupport.start();
        NewLoginActivity login = enterId(context, "9876543210");
        View password = login.findViewById(R.id.loginPassLayout);
        Pump.until("the password page", () -> password.getVisibility() == View.VISIBLE);
        // The id lookup has already reached log/login with the id as username before any password
        // is typed.
        assertEquals("9876543210", standin.lastRequest("log/login").param("username"));

        ((EditText) login.findViewById(R.id.loginPassEditText)).setText("secret1");
        login.findViewById(R.id.nextBtn).performClick();

        // Once the password is sent, the next started screen must be WSLandingActivity, and the
        // prefs must hold login type "true" and the user name from the reply.
        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret1", standin.lastRequest("log/login").param("password"));
        assertEquals("true", WonderPrefs.getInstance(context).getLoginType());
        assertEquals("Asha Verma", WonderPrefs.getInstance(context).getUserName());
    }

    @Test
    public void anEmptyLoginAnswerStopsTheLoaderAndSaysSo() {
        Context context = AccountTestSupport.start();
        NewLoginActivity login = enterId(context, "9876543210");
        Pump.until("the password page", () -> login.findViewById(R.id.loginPassLayout).getVisibility() == View.VISIBLE);
        // The reply to log/login is replaced only after the id lookup has passed, so only the
        // password login gets the empty object.
        standin.answer("log/login", "{}");
        ((EditText) login.findViewById(R.id.loginPassEditText)).setText("secret1");
        login.findViewById(R.id.nextBtn).performClick();

        Pump.until("the message", () -> OldHomeTestSupport.shows(login.getWindow().getDecorView(),
                "Something went wrong\nPlease try again later"));
        // Besides showing the message, the screen must hide the loader as GONE, not merely
        // INVISIBLE.
        assertEquals(View.GONE, login.findViewById(R.id.loginLoader).getVisibility());
    }

    @Test
    public void anUnknownIdIsSentAnOtpAndOnceItIsCheckedSignsUp() {
        Context context = AccountTestSupport.start();
        NewLoginActivity login = enterId(context, "9000000001");
        // An unknown id leads to the OTP page with the password layout hidden.
        Pump.until("the OTP page", () -> login.findViewById(R.id.otpEditText) != null);
        assertEquals(View.GONE, login.findViewById(R.id.loginPassLayout).getVisibility());
        ((EditText) login.findViewById(R.id.otpEditText)).setText(standin.otp("9000000001"));
        login.findViewById(R.id.continueBtn).performClick();

        Pump.until("the sign-up page", () -> login.findViewById(R.id.signupbtn) != null);
        // api/checkOTP must have been called with the number as mobile by the time the sign-up
        // page shows.
        assertEquals("9000000001", standin.lastRequest("api/checkOTP").param("mobile"));
    }
}
