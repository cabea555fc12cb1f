/*
 * Exercises password changes against the StandinServer rule, which records each request by path
 * and can be told what to answer. The first test opens NewLoginActivity on its forced new-password
 * page. It checks that back does not leave the page, and that saving sends the new password and
 * sets the migration flag before WSLandingActivity opens. The other tests use
 * ChangePasswordActivity. A mismatched repeat is refused with no request sent. A match is sent
 * together with the old password and closes the screen, and a failed answer leaves the screen
 * open.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.textfield.TextInputLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Setting a new password when one is forced after login, and changing it from the profile. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * As a JUnit rule the server is set up again for each test, so recorded requests and answers
     * never carry over between tests.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;

    @Before
    public void setUp() {
        context = AccountTestSupport.start();
        AccountTestSupport.signIn(context);
    }

    /**
     * Sets the text of the view with this id under root; the cast fails the test if that view is
     * not an EditText.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void aForcedNewPasswordIsSetBeforeTheAppOpens() {
        // Clearing the flag first makes the final assertion show that the save itself sets it.
        WonderPrefs.getInstance(context).setMigrationPasswordSet(false);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent(context, NewLoginActivity.class).putExtra("showNewPassScreen", true)).setup().get();
        Pump.until("the new password page", () -> login.findViewById(R.id.saveNewPassBtn) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.newPassHolder).getVisibility());

        // On the forced page back must not finish the activity, so the password step cannot be
        // skipped.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        // Both fields get the same value, so the match check passes and the save request goes out.
        type(login.getWindow().getDecorView(), R.id.newpassedittext, "newpass1");
        type(login.getWindow().getDecorView(), R.id.confirmpassedittext, "newpass1");
        login.findViewById(R.id.saveNewPassBtn).performClick();

        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        // The password parameter of the recorded request must carry exactly the typed value.
        assertEquals("newpass1", standin.lastRequest("api/updateUserPassword").param("password"));
        assertTrue(WonderPrefs.getInstance(context).isMigrationPasswordSet());
    }

    @Test
    public void thePasswordIsChangedWithTheOldOne() {
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(context, ChangePasswordActivity.class)).setup().get();
        View root = change.getWindow().getDecorView();
        type(root, R.id.oldPasswordInputTxt, "secret1");
        type(root, R.id.newPasswordInputTxt, "newpass1");
        // The repeat ("newpass2") differs from the new password ("newpass1"), so submit must set
        // the mismatch error on the repeat layout and send nothing.
        type(root, R.id.repeatPasswordInputTxt, "newpass2");
        change.findViewById(R.id.submitBtn).performClick();
        assertEquals(context.getString(R.string.change_pass_no_match),
                String.valueOf(((TextInputLayout) change.findViewById(R.id.repeatPasswordLayout)).getError()));
        assertTrue(standin.requests("api/updateUserPassword").isEmpty());

        // Correcting the repeat lets the same submit go through; the test then waits for the
        // screen to finish after the answer.
        type(root, R.id.repeatPasswordInputTxt, "newpass1");
        change.findViewById(R.id.submitBtn).performClick();
        Pump.until("the change answered", change::isFinishing);
        StandinServer.Recorded sent = standin.lastRequest("api/updateUserPassword");
        assertEquals("secret1", sent.param("oldPassword"));
        assertEquals("newpass1", sent.param("password"));
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOldPasswordKeepsTheScreenOpen() {
        // Only for this test, the server answers updateUserPassword with status failed.
        standin.answer("api/updateUserPassword", "{\"status\":\"failed\"}");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(context, ChangePasswordActivity.class)).setup().get();
        View root = change.getWindow().getDecorView();
        type(root, R.id.oldPasswordInputTxt, "not-mine");
        type(root, R.id.newPasswordInputTxt, "newpass1");
        type(root, R.id.repeatPasswordInputTxt, "newpass1");
        change.findViewById(R.id.submitBtn).performClick();
        // Waiting both for the request to be recorded and for the loader to be hidden means the
        // check below runs after the refusal was handled, not before the answer arrives.
        Pump.until("the refusal", () -> !standin.requests("api/updateUserPassword").isEmpty()
                && change.findViewById(R.id.mainLoader).getVisibility() != View.VISIBLE);
        assertFalse(change.isFinishing());
    }
}
