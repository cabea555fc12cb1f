/*
 * Robolectric tests of the older account screens against the standin server: login, mobile
 * confirmation, OTP, set password and sign-up. setUp registers the Facebook SDK's init provider
 * before the login screen is built, then fills in the seeded user's credentials, so most tests
 * only press the button. These screens start the next one for a result. The tests take that intent
 * from the shadow and build the next screen from it, following login, confirmation, OTP and new
 * password in turn. Checks fall on the recorded requests and their parameters and headers, on the
 * values stored in WonderPrefs, and on each screen's result and whether it finishes.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older email login a guest reaches from a book: the device limit is asked first, then the login. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

    /**
     * As a JUnit rule the standin server surrounds each test; tests read requests from it, set
     * answers, and take the OTP it issued.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;
    /**
     * The login screen as a guest reaches it from a book, built fresh for each test.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        context = AccountTestSupport.start();
        // The provider is registered under the app's authority before the login screen is created,
        // so the SDK has been set up by then.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mellevo.wonderpublish.FacebookInitProvider");
        login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("pageContext", "bookcontentlogin")).setup().get();
        ((EditText) login.findViewById(R.id.loginemailedittext)).setText("asha@example.com");
        ((EditText) login.findViewById(R.id.loginpassedittext)).setText("secret1");
    }

    @Test
    public void anEmailAndPasswordLogInAndReturnToTheBook() {
        login.findViewById(R.id.loginbtn).performClick();
        // Finishing is the sign that the whole login, including the profile fetch, has completed.
        Pump.until("the login finished", login::isFinishing);

        // The device-limit check is sent with the typed username before the login itself.
        assertEquals("asha@example.com", standin.lastRequest("security/checkNumberOfSimultaneousUsers").param("username"));
        assertEquals("secret1", standin.lastRequest("log/login").param("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        // The profile is fetched with the token the login stored, sent in the X-Auth-Token header.
        assertEquals(prefs.getAccessToken(), standin.lastRequest("api/userDetails").header("X-Auth-Token"));
        // The login type is stored as the string "false" for an email login.
        assertEquals("false", prefs.getLoginType());
        assertEquals("Asha Verma", prefs.getUserName());
    }

    @Test
    public void anAccountAtItsDeviceLimitIsNotLoggedIn() {
        // the seeded Ravi is signed in on two other devices, the site's limit
        ((EditText) login.findViewById(R.id.loginemailedittext)).setText("ravi@example.com");
        ((EditText) login.findViewById(R.id.loginpassedittext)).setText("ravi1234");
        login.findViewById(R.id.loginbtn).performClick();
        Pump.until("the limit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.login_limit_desc), shadowOf(dialog).getMessage().toString());
        // At the limit the login endpoint is never called.
        assertTrue(standin.requests("log/login").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aWrongPasswordEndsTheWaitWhenTheAccountCheckAnswersGarbled() {
        // The account check answers 200 with a body that is not JSON.
        standin.answer("creation/checkUserNameExists", 200, "<html>");
        ((EditText) login.findViewById(R.id.loginpassedittext)).setText("wrong1");
        login.findViewById(R.id.loginbtn).performClick();
        Pump.until("the account check", () -> standin.lastRequest("creation/checkUserNameExists") != null);

        // The loader must still be hidden after the unparsable answer, or the screen would stay
        // blocked.
        Pump.until("the loader hidden", () -> login.findViewById(R.id.loginLoader).getVisibility() == View.GONE);
    }

    /** Each login opens a session of its own; the seeded Asha, on one other device, reaches the limit with it. */
    @Test
    public void aLoginOpensItsOwnSessionSoTheNextDeviceMeetsTheLimit() {
        login.findViewById(R.id.loginbtn).performClick();
        Pump.until("the login finished", login::isFinishing);

        // A second login screen with the same account stands for another device.
        LoginActivity another = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class).putExtra("pageContext", "bookcontentlogin")).setup().get();
        ((EditText) another.findViewById(R.id.loginemailedittext)).setText("asha@example.com");
        ((EditText) another.findViewById(R.id.loginpassedittext)).setText("secret1");
        another.findViewById(R.id.loginbtn).performClick();
        Pump.until("the limit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.login_limit_desc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the first login reached the login endpoint; the second stopped at the limit check.
        assertEquals(1, standin.requests("log/login").size());
    }

    @Test
    public void anOldFlowLoginStaysOpenForTheNumbersVerification() {
        // newLoginFlow false selects the older flow, which verifies the mobile number after login.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class, new Intent(context, LoginActivity.class)
                .putExtra("pageContext", "bookcontentlogin").putExtra("newLoginFlow", false)).setup().get();
        ((EditText) old.findViewById(R.id.loginemailedittext)).setText("asha@example.com");
        ((EditText) old.findViewById(R.id.loginpassedittext)).setText("secret1");
        old.findViewById(R.id.loginbtn).performClick();
        // Waits for the screen to start the verification for a result.
        Pump.until("the number's verification", () -> shadowOf(old).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult verify = shadowOf(old).getNextStartedActivityForResult();
        assertEquals(MobileConfirmationActivity.class.getName(), verify.intent.getComponent().getClassName());
        // The verification is started with request code 777, which the result must come back with.
        assertEquals(777, verify.requestCode);
        // The login screen stays open to receive that result.
        assertFalse(old.isFinishing());
    }

    @Test
    public void aMobileNumberTypedWithATrailingSpaceGoesOnAsTheMobile() throws Exception {
        login.findViewById(R.id.forgotpasstextview).performClick();
        // The confirmation screen is built from the intent the forgot-password link started for a
        // result.
        MobileConfirmationActivity confirm = Robolectric.buildActivity(MobileConfirmationActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) confirm.findViewById(R.id.otpEditText)).setText("9876543210 ");
        confirm.findViewById(R.id.continueBtn).performClick();
        Pump.until("the OTP screen", () -> shadowOf(confirm).peekNextStartedActivityForResult() != null);

        // The confirmation passes the typed value on as JSON in the jsonData extra.
        JSONObject sent = new JSONObject(shadowOf(confirm).getNextStartedActivityForResult().intent.getStringExtra("jsonData"));
        // The space is trimmed, so the ten digits go on under the mobile key.
        assertEquals("9876543210", sent.getString("mobile"));
        // No email key is present, so the value is not taken for an email.
        assertFalse(sent.has("email"));
    }

    @Test
    public void aNewPasswordSetClosesTheScreenThoughTheProfileFailsToLoad() {
        // A token is stored as the OTP step would leave it.
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        // The profile request that follows the password update fails with a 500.
        standin.answer("api/userDetails", 500, "{}");
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(context, SetPasswordActivity.class).putExtra("forgotPasswordOTP", true)).setup().get();
        ((EditText) set.findViewById(R.id.newpassedittext)).setText("newpass1");
        ((EditText) set.findViewById(R.id.confirmpassedittext)).setText("newpass1");
        set.findViewById(R.id.continuebtn).performClick();
        // The screen must still finish, with the update sent and RESULT_OK set.
        Pump.until("the screen closed", set::isFinishing);
        assertEquals("newpass1", standin.lastRequest("api/updateMigrateUserPassword").param("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    /** On the older screens: the mobile is confirmed, an OTP is checked and a new password is set. */
    @Test
    public void aForgottenPasswordIsResetWithAnOtpAndANewPassword() {
        login.findViewById(R.id.forgotpasstextview).performClick();
        Intent confirmIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // The link marks the confirmation as part of a forgotten-password reset.
        assertTrue(confirmIntent.getBooleanExtra("forgotPasswordOTP", false));
        MobileConfirmationActivity confirm = Robolectric.buildActivity(MobileConfirmationActivity.class, confirmIntent).setup().get();
        ((EditText) confirm.findViewById(R.id.otpEditText)).setText("9876543210");
        confirm.findViewById(R.id.continueBtn).performClick();
        Pump.until("the OTP screen", () -> shadowOf(confirm).peekNextStartedActivityForResult() != null);

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                shadowOf(confirm).getNextStartedActivityForResult().intent).setup().get();
        // The OTP screen asks for a code as soon as it opens, for the confirmed mobile.
        Pump.until("the OTP sent", () -> !standin.requests("api/generateOTP").isEmpty());
        assertEquals("9876543210", standin.lastRequest("api/generateOTP").param("mobile"));
        ((EditText) otp.findViewById(R.id.otpEditText)).setText("123");
        otp.findViewById(R.id.continueBtn).performClick();
        assertEquals(context.getString(R.string.empty_otp_msg), ((EditText) otp.findViewById(R.id.otpEditText)).getError().toString());
        ((EditText) otp.findViewById(R.id.otpEditText)).setText(standin.otp("9876543210"));
        otp.findViewById(R.id.continueBtn).performClick();
        Pump.until("the new-password screen", () -> shadowOf(otp).peekNextStartedActivityForResult() != null);
        // A verified OTP stores an access token, which the password update then uses.
        assertTrue(WonderPrefs.getInstance(context).getAccessToken().startsWith("tok_"));

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                shadowOf(otp).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) set.findViewById(R.id.newpassedittext)).setText("newpass1");
        ((EditText) set.findViewById(R.id.confirmpassedittext)).setText("newpass2");
        set.findViewById(R.id.continuebtn).performClick();
        // The mismatch is shown on the confirm field, and the screen stays open.
        assertEquals(context.getString(R.string.change_pass_no_match),
                ((EditText) set.findViewById(R.id.confirmpassedittext)).getError().toString());
        ((EditText) set.findViewById(R.id.confirmpassedittext)).setText("newpass1");
        set.findViewById(R.id.continuebtn).performClick();
        Pump.until("the password set", set::isFinishing);
        assertEquals("newpass1", standin.lastRequest("api/updateMigrateUserPassword").param("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    }

    /** The sign-up a guest opens from a book takes the mobile number as the username, so it is needed. */
    @Test
    public void aSignUpFromABookWithoutAMobileNumberRegistersNothing() {
        // pageContext bookcontentsignup selects the sign-up that uses the mobile number as the
        // username.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(context, SignUpActivity.class).putExtra("pageContext", "bookcontentsignup")).setup().get();
        ((EditText) signUp.findViewById(R.id.signupnameedittext)).setText("Meena Rao");
        ((EditText) signUp.findViewById(R.id.signupemailedittext)).setText("meena@example.com");
        ((EditText) signUp.findViewById(R.id.signuppassedittext)).setText("secret12");
        ((Spinner) signUp.findViewById(R.id.stateSpinner)).setSelection(1);
        // Runs the spinner's selection callback before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.signupbtn).performClick();

        // With no mobile number the sign-up shows this error toast.
        assertEquals("There Was Some Error\nPlease Try Signing Up Again", ShadowToast.getTextOfLatestToast());
        // No registration request is sent.
        assertTrue(standin.requests("creation/addUser").isEmpty());
    }
}
