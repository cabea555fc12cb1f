/*
 * Exercises the login activity under Robolectric. AccountTestSupport prepares the app, and a
 * StandinServer rule answers the account endpoints, records requests and hands out the OTP it
 * generated for each mobile number. The helpers find the first fragment of a given class and wait
 * for its view, type into its fields and press its buttons. awaitOtpSent waits both for a
 * generateOTP request and for the page's resend button to show. Each test then waits with Pump for
 * a started screen, an error text or a dialog, and checks the requests sent and what WonderPrefs
 * holds.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.fragment.WSForgotPassFragment;
import com.mellevo.wonderpublish.views.fragment.WSLoginFragment;
import com.mellevo.wonderpublish.views.fragment.WSSignUpFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The login screen the flavour names: password login, sign-up and forgotten password, both by OTP. */
@RunWith(RobolectricTestRunner.class)
public class WSLoginTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;
    /**
     * Built afresh for each test in setUp; every helper looks up fragments through its fragment
     * manager.
     */
    private WSLoginActivity login;

    @Before
    public void setUp() {
        context = AccountTestSupport.start();
        // Stored before the activity is built, so the activity starts with first launch already
        // marked done.
        new PrefManager(context).setFirstTimeLaunch(false);
        login = Robolectric.buildActivity(WSLoginActivity.class, new Intent(context, WSLoginActivity.class)).setup().get();
    }

    /** The view of the topmost page of the given kind, once it is shown. */
    private View page(Class<? extends Fragment> type) {
        // Waits for both the fragment and its view, because a fragment can be in the manager
        // before its view exists.
        Pump.until(type.getSimpleName(), () -> find(type) != null && find(type).getView() != null);
        return find(type).getView();
    }

    /**
     * Returns the first fragment of the type in the manager's list, or null when there is none
     * yet.
     */
    private Fragment find(Class<? extends Fragment> type) {
        for (Fragment fragment : login.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Waits for the login page and fills it before the click, so the click sends whatever id and
     * password are given.
     */
    private void logIn(String id, String password) {
        View page = page(WSLoginFragment.class);
        type(page, R.id.etUsername, id);
        type(page, R.id.etPass, password);
        page.findViewById(R.id.btnLogin).performClick();
    }

    /** The sign-up page filled in with the seeded Asha's number under the given name, its OTP sent. */
    private View signUpWithAshasNumber(String name) {
        page(WSLoginFragment.class).findViewById(R.id.btnSignUp).performClick();
        View signUp = page(WSSignUpFragment.class);
        type(signUp, R.id.etName, name);
        type(signUp, R.id.etContact, "9876543210");
        type(signUp, R.id.etPass, "secret12");
        signUp.findViewById(R.id.btnRegister).performClick();
        awaitOtpSent(signUp);
        return signUp;
    }

    private void awaitOtpSent(View page) {
        View resend = page.findViewById(R.id.btnResendOtp);
        // Ready only when the OTP request has been recorded and the resend button is visible.
        Pump.until("the OTP sent", () -> !standin.requests("api/generateOTP").isEmpty() && resend.getVisibility() == View.VISIBLE);
    }

    /** The device-limit dialog among the dialogs shown (Google Play services may add its own). */
    private AlertDialog limitDialog() {
        // Goes through every shown dialog and matches the title against login_limit_title, so
        // other AlertDialogs are skipped. Returns null until the limit dialog is among them, which
        // is what Pump.until polls for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && context.getString(R.string.login_limit_title)
                    .contentEquals(shadowOf((AlertDialog) dialog).getTitle())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void anIdAndPasswordLogInAndOpenTheLandingScreen() {
        logIn("9876543210", "secret1");

        // AccountTestSupport.nextScreen gives the screen the activity started after logging in.
        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        StandinServer.Recorded sent = standin.lastRequest("log/login");
        assertEquals("9876543210", sent.param("username"));
        assertEquals("secret1", sent.param("password"));
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        // The userDetails request carries the saved token in X-Auth-Token, which shows that the
        // login's token was stored and then used.
        assertEquals(prefs.getAccessToken(), standin.lastRequest("api/userDetails").header("X-Auth-Token"));
        assertEquals("Asha Verma", prefs.getUserName());
        assertEquals("asha@example.com", prefs.getUserEmail());
    }

    @Test
    public void aWrongIdOrPasswordIsShownAndNothingIsSaved() {
        // "98765" has five digits and is rejected on the device; the empty list of login requests
        // shows nothing was sent.
        logIn("98765", "secret1");
        ErrorMessage error = page(WSLoginFragment.class).findViewById(R.id.errorMsg);
        assertEquals("Please Enter valid mobile number", error.getErrorMessage());
        assertTrue(standin.requests("log/login").isEmpty());

        // The server now refuses logins with 401, so the error becomes "Wrong Mobile or Password",
        // the stored token is not the one a good login stores, and no screen starts.
        standin.answer("log/login", 401, "{}");
        logIn("9876543210", "wrong-one");
        Pump.until("the refusal", () -> error.getErrorMessage().startsWith("Wrong"));
        assertEquals("Wrong Mobile or Password", error.getErrorMessage());
        assertFalse("tok_0123456789abcdef".equals(WonderPrefs.getInstance(context).getAccessToken()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aNewUserSignsUpWithMobileAndOtpAndIsLoggedIn() {
        page(WSLoginFragment.class).findViewById(R.id.btnSignUp).performClick();
        View signUp = page(WSSignUpFragment.class);
        type(signUp, R.id.etName, "Ravi Kumar");
        type(signUp, R.id.etContact, "9123456789");
        type(signUp, R.id.etPass, "secret12");
        // The same Register button sends the OTP here and, once an OTP has been typed, registers
        // the user.
        signUp.findViewById(R.id.btnRegister).performClick();
        awaitOtpSent(signUp);
        assertEquals("9123456789", standin.lastRequest("api/generateOTP").param("mobile"));

        // Reads the OTP the server generated for this number from the rule instead of guessing it.
        String otp = standin.otp("9123456789");
        type(signUp, R.id.etOtp, otp);
        signUp.findViewById(R.id.btnRegister).performClick();

        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(otp, standin.lastRequest("api/checkOTP").param("mobile_otp"));
        StandinServer.Recorded registered = standin.lastRequest("creation/addUser");
        assertEquals("Ravi Kumar", registered.param("name"));
        assertEquals("9123456789", registered.param("mobile"));
        assertEquals("secret12", registered.param("password"));
        // After addUser, the app logs in with the new mobile number as the username.
        assertEquals("9123456789", standin.lastRequest("log/login").param("username"));
    }

    @Test
    public void aWrongOtpOrAnExistingAccountRegistersNothing() {
        View signUp = signUpWithAshasNumber("Asha Verma");
        ErrorMessage error = signUp.findViewById(R.id.errMsg);
        String otp = standin.otp("9876543210");

        // Picks a six-digit code sure to differ from the real OTP: "111111" when the real one is
        // "000000", otherwise "000000".
        type(signUp, R.id.etOtp, otp.equals("000000") ? "111111" : "000000");
        signUp.findViewById(R.id.btnRegister).performClick();
        // The error view becomes visible once the server refuses the OTP.
        Pump.until("the OTP refused", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.otp_error_msg), error.getErrorMessage());

        type(signUp, R.id.etOtp, otp);
        signUp.findViewById(R.id.btnRegister).performClick();
        // With the right OTP, the account already registered to this number stops the sign-up, and
        // addUser is never requested.
        Pump.until("the account found", () -> error.getErrorMessage().startsWith("An account"));
        assertEquals("An account exists with given phone number", error.getErrorMessage());
        assertTrue(standin.requests("creation/addUser").isEmpty());
    }

    @Test
    public void anExistingAccountsContactCanBeCorrectedAndIsSentANewOtp() {
        View signUp = signUpWithAshasNumber("Ravi Kumar");
        ErrorMessage error = signUp.findViewById(R.id.errMsg);
        type(signUp, R.id.etOtp, standin.otp("9876543210"));
        signUp.findViewById(R.id.btnRegister).performClick();
        // String.valueOf turns a message that is still null into "null", so the wait keeps polling
        // instead of throwing.
        Pump.until("the account found", () -> String.valueOf(error.getErrorMessage()).startsWith("An account"));

        // After the contact is changed, Register sends a new OTP to the new number, so generateOTP
        // has been called more than once.
        type(signUp, R.id.etContact, "9123456789");
        signUp.findViewById(R.id.btnRegister).performClick();
        Pump.until("a new OTP sent", () -> standin.requests("api/generateOTP").size() > 1);
        assertEquals("9123456789", standin.lastRequest("api/generateOTP").param("mobile"));
    }

    @Test
    public void aForgottenPasswordIsReplacedByAnOtpLogin() {
        View loginPage = page(WSLoginFragment.class);
        type(loginPage, R.id.etUsername, "9876543210");
        // The forgot-password page takes the number typed on the login page and sends the OTP
        // without another click, as awaitOtpSent then shows.
        loginPage.findViewById(R.id.btnForgotPass).performClick();
        View forgot = page(WSForgotPassFragment.class);
        awaitOtpSent(forgot);
        assertEquals("9876543210", standin.lastRequest("api/generateOTP").param("mobile"));

        type(forgot, R.id.etOtp, standin.otp("9876543210"));
        forgot.findViewById(R.id.btnConfirm).performClick();

        Intent next = AccountTestSupport.nextScreen(login);
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        // The forgot-password login opens the landing with SHOW_DASHBOARD set, and stores a fresh
        // token and the account's user name.
        assertTrue(next.getBooleanExtra("SHOW_DASHBOARD", false));
        assertTrue(WonderPrefs.getInstance(context).getAccessToken().startsWith("tok_"));
        assertEquals("Asha Verma", WonderPrefs.getInstance(context).getUserName());
    }

    @Test
    public void aForgottenPasswordForAnUnknownIdSaysNoUserIsFound() {
        View loginPage = page(WSLoginFragment.class);
        type(loginPage, R.id.etUsername, "9000000001");
        loginPage.findViewById(R.id.btnForgotPass).performClick();
        View forgot = page(WSForgotPassFragment.class);
        awaitOtpSent(forgot);

        type(forgot, R.id.etOtp, standin.otp("9000000001"));
        forgot.findViewById(R.id.btnConfirm).performClick();
        // Waits for the checkOTP request and for the resend button to show again, after which the
        // error names the unknown number.
        Pump.until("the OTP checked", () -> !standin.requests("api/checkOTP").isEmpty()
                && forgot.findViewById(R.id.btnResendOtp).getVisibility() == View.VISIBLE);
        assertEquals("Cannot find user associated with 9000000001",
                ((ErrorMessage) forgot.findViewById(R.id.errMsg)).getErrorMessage());
    }

    @Test
    public void anAccountAtItsDeviceLimitIsStoppedWithTheLimitDialog() {
        // the seeded Ravi, signed in on two other devices, the site's limit
        View loginPage = page(WSLoginFragment.class);
        type(loginPage, R.id.etUsername, "9123456780");
        loginPage.findViewById(R.id.btnForgotPass).performClick();
        View forgot = page(WSForgotPassFragment.class);
        awaitOtpSent(forgot);
        // The token from before confirming, which must be unchanged once the login is refused.
        String before = WonderPrefs.getInstance(context).getAccessToken();

        type(forgot, R.id.etOtp, standin.otp("9123456780"));
        forgot.findViewById(R.id.btnConfirm).performClick();

        Pump.until("the limit dialog", () -> limitDialog() != null);
        assertEquals(context.getString(R.string.login_limit_desc), shadowOf(limitDialog()).getMessage().toString());
        // The page's own error reads "Session exceed" beside the dialog, no token is stored and no
        // screen starts.
        assertEquals("Session exceed", ((ErrorMessage) forgot.findViewById(R.id.errMsg)).getErrorMessage());
        assertEquals(before, WonderPrefs.getInstance(context).getAccessToken());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
