/*
 * Drives EditUserProfileActivity and UserInfoActivity against the StandinServer rule, with a
 * signed-in session whose name, mobile and email setUp writes into WonderPrefs. The edit tests
 * choose state and district through select, and check that saving waits for both choices and that
 * bad fields are flagged. They also check that a save is sent and copied into prefs, while a
 * server error leaves prefs unchanged. The photo test serves a real PNG through the Gallery
 * provider and plays the pick and crop results back into the screen. The UserInfoActivity tests
 * blank one stored detail and check that only that field is asked for.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile: editing the details, uploading a photo, and completing the details the app lacks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * A JUnit rule, so each test gets its own request record and answers.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;
    private WonderPrefs prefs;

    @Before
    public void setUp() {
        context = AccountTestSupport.start();
        AccountTestSupport.signIn(context);
        prefs = WonderPrefs.getInstance(context);
        // These stored values are what the screens show and what the tests compare against; some
        // tests blank one so the screen treats it as missing.
        prefs.setUserName("Asha Verma");
        prefs.setUserMobile("9876543210");
        prefs.setUserEmail("asha@example.com");
    }

    /**
     * Finds the item by equality with each adapter entry and selects it. The listener is then
     * called at once, so whatever the screen does on a choice has run before the test goes on.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), i, spinner.getItemIdAtPosition(i));
                return;
            }
        }
        // An item the spinner does not offer fails the test with a message naming it.
        throw new AssertionError(item + " is not offered");
    }

    @Test
    public void editedDetailsAreSavedOnTheServerAndInTheSession() {
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class,
                new Intent(context, EditUserProfileActivity.class)).setup().get();
        // The first-name label is expected to show the stored name up to its first space.
        assertEquals("Asha", ((TextView) profile.findViewById(R.id.textViewFirstName)).getText().toString());
        assertEquals("Asha Verma", ((EditText) profile.findViewById(R.id.userNameInputTxt)).getText().toString());

        ((EditText) profile.findViewById(R.id.userNameInputTxt)).setText("Asha Menon");
        // Saving with no state sends nothing; the following steps add the state, then the
        // district, to show that each is required.
        profile.findViewById(R.id.saveTxtLayout).performClick();
        assertTrue("no state chosen yet", standin.requests("api/updateUserProfile").isEmpty());

        select(profile.findViewById(R.id.stateSpinner), "Kerala");
        profile.findViewById(R.id.saveTxtLayout).performClick();
        assertTrue("no district chosen yet", standin.requests("api/updateUserProfile").isEmpty());

        select(profile.findViewById(R.id.districtSpinner), "Kozhikode");
        profile.findViewById(R.id.saveTxtLayout).performClick();
        // The screen finishes only after the server answers, so the test pumps until it does
        // before reading the request.
        Pump.until("the profile saved", profile::isFinishing);
        StandinServer.Recorded sent = standin.lastRequest("api/updateUserProfile");
        assertEquals("Asha Menon", sent.param("name"));
        assertEquals("Kerala", sent.param("state"));
        assertEquals("Kozhikode", sent.param("district"));
        // The session in prefs must follow the saved values, not the old ones.
        assertEquals("Asha Menon", prefs.getUserName());
        assertEquals("Kerala", prefs.getUserState());
    }

    @Test
    public void anEditedSchoolAndPincodeAreSavedOnTheServerAndInTheSession() {
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class,
                new Intent(context, EditUserProfileActivity.class)).setup().get();
        select(profile.findViewById(R.id.stateSpinner), "Kerala");
        select(profile.findViewById(R.id.districtSpinner), "Kozhikode");
        ((EditText) profile.findViewById(R.id.schoolCollegeEditText)).setText("Model School");
        ((EditText) profile.findViewById(R.id.pincodeEditText)).setText("673001");

        profile.findViewById(R.id.saveTxtLayout).performClick();
        Pump.until("the profile saved", profile::isFinishing);
        StandinServer.Recorded sent = standin.lastRequest("api/updateUserProfile");
        assertEquals("Model School", sent.param("schoolOrCollege"));
        assertEquals("673001", sent.param("pincode"));
        assertEquals("673001", prefs.getUserPincode());
    }

    @Test
    public void aBlankNameOrABadMobileIsRefusedAndAServerErrorKeepsTheOldDetails() {
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class,
                new Intent(context, EditUserProfileActivity.class)).setup().get();
        select(profile.findViewById(R.id.stateSpinner), "Kerala");
        select(profile.findViewById(R.id.districtSpinner), "Kozhikode");
        EditText name = profile.findViewById(R.id.userNameInputTxt);
        EditText mobile = profile.findViewById(R.id.userMobileInputTxt);

        // An empty name, then a five-digit mobile, are each refused with an error on their field,
        // and neither sends a request.
        name.setText("");
        profile.findViewById(R.id.saveTxtLayout).performClick();
        assertEquals("Cannot be empty", name.getError().toString());
        name.setText("Asha Menon");
        mobile.setText("12345");
        profile.findViewById(R.id.saveTxtLayout).performClick();
        assertEquals("Please enter valid mobile number", mobile.getError().toString());
        assertTrue(standin.requests("api/updateUserProfile").isEmpty());

        // A 500 answer makes the next save fail: a toast is shown, the screen stays open and the
        // stored name is unchanged.
        standin.answer("api/updateUserProfile", 500, "{}");
        mobile.setText("9876543210");
        profile.findViewById(R.id.saveTxtLayout).performClick();
        Pump.until("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server error! please try after some time.", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());
        assertEquals("Asha Verma", prefs.getUserName());
    }

    /** Hands the picked image to the screen the way a gallery does: a content Uri with its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; each query
         * answers one row holding this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is returned, whatever projection or selection the caller asks
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report null or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates the parent directories, then writes an 8 by 8 ARGB bitmap as PNG, so readers get a
     * real decodable image.
     */
    private static void writePng(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploaded() throws Exception {
        // The file lives in the cache dir, and its path is what Gallery returns for the picked
        // uri.
        File picked = new File(context.getCacheDir(), "picked.png");
        writePng(picked);
        Gallery.path = picked.getPath();
        // Registers Gallery under the authority gallery.test, which matches the content uri handed
        // back as the pick result.
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        EditUserProfileActivity profile = Robolectric.buildActivity(EditUserProfileActivity.class,
                new Intent(context, EditUserProfileActivity.class)).setup().get();
        ShadowActivity screen = shadowOf(profile);

        profile.findViewById(R.id.userImageLayout).performClick();
        // The click must start a pick. Answering it with RESULT_OK and the gallery uri makes the
        // screen start a crop next.
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        screen.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        // The crop must be started with request code 6709, as the screen's result handling
        // expects.
        assertEquals(6709, crop.requestCode);
        // The cropped file is written into the profileImages dir before the crop result arrives,
        // because the empty result intent carries no image.
        writePng(new File(context.getDir("profileImages", Context.MODE_PRIVATE), "cropped.png"));
        screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        Pump.until("the upload answered", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Updated Profile pic successfully.", ShadowToast.getTextOfLatestToast());
        StandinServer.Recorded upload = standin.lastRequest("api/uploadProfileImage");
        assertEquals("POST", upload.method);
        // The upload must be a POST that carries the session token in X-Auth-Token and names the
        // file profileImage.jpg in its body.
        assertEquals("tok_0123456789abcdef", upload.header("X-Auth-Token"));
        assertTrue(upload.body().contains("filename=\"profileImage.jpg\""));
        assertTrue(prefs.getUserImage().contains("id=1&fileName=profileImage.jpg"));
    }

    @Test
    public void aMissingMobileAndStateAreCollectedAndSent() {
        // With the mobile blanked the screen must ask only for it: the email field is hidden and
        // the contact field shown.
        prefs.setUserMobile("");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(context, UserInfoActivity.class)).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.payuseremail).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.payusercontact).getVisibility());

        ((EditText) info.findViewById(R.id.payusercontact)).setText("9123456789");
        info.findViewById(R.id.adduserdetailsbtn).performClick();
        // Submitting before a state is chosen must send nothing.
        assertTrue("no state chosen yet", standin.requests("api/updateUserProfile").isEmpty());

        select(info.findViewById(R.id.stateSpinner), "Goa");
        info.findViewById(R.id.adduserdetailsbtn).performClick();
        Pump.until("the details saved", info::isFinishing);
        StandinServer.Recorded sent = standin.lastRequest("api/updateUserProfile");
        assertEquals("9123456789", sent.param("mobile"));
        assertEquals("Goa", sent.param("state"));
        // Once saved, the activity reports RESULT_OK to whatever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void completingAMissingEmailKeepsTheStoredMobile() {
        // With the email blanked the contact field is hidden, yet the save must still send the
        // stored mobile and keep it in prefs.
        prefs.setUserEmail("");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(context, UserInfoActivity.class)).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.payusercontact).getVisibility());
        select(info.findViewById(R.id.stateSpinner), "Goa");

        ((EditText) info.findViewById(R.id.payuseremail)).setText("asha@example.com");
        info.findViewById(R.id.adduserdetailsbtn).performClick();
        Pump.until("the details saved", info::isFinishing);
        assertEquals("9876543210", standin.lastRequest("api/updateUserProfile").param("mobile"));
        assertEquals("9876543210", prefs.getUserMobile());
    }
}
