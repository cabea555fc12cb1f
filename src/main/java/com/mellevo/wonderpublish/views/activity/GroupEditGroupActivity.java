/*
 * Runs a three-panel screen for editing an existing study group: name and privacy first, then
 * cover and description, then an optional first post. init reads the group id, name, privacy and
 * visibility from the launching intent and presets the radio groups; the update button validates
 * the input, calls GroupApi.updateGroup and on success slides to the cover panel. The cover panel
 * either uploads a picked image through UpdateCoverImage and then saves the description, or saves
 * the description with the chosen color key directly, and a successful save sets RESULT_OK and
 * closes. The post panel creates a text post and, when an image is attached, uploads it with
 * UpdatePostImage under the postId from that reply before finishing. The picked bitmap, group id,
 * privacy strings and cover key live in fields that these steps share.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.GroupApi;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.views.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GroupEditGroupActivity extends BaseActivity {

    /**
     * Upper limit in bytes, 100 × 1024 × 1024 = 104,857,600, on a picked bitmap's in-memory size
     * as getByteCount reports it. At 4 bytes per pixel a 5000 × 6000 picture needs 120,000,000
     * bytes and is rejected, while a 4000 × 3000 one needs 48,000,000 bytes and is accepted.
     */
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;

    /**
     * Tag for the Log.e calls in the two upload tasks and their stream readers.
     */
    private final String TAG = "GroupEdit";

    /**
     * Assigned to this in onCreate before init runs; init loads the slide animations with it, and
     * the toasts, error toasts and getDir calls use it, so none of them may run before onCreate.
     */
    private Context mContext;
    /**
     * Holds whichever gallery image was picked last, cover or post, since both branches of
     * onActivityResult write it. Both upload tasks send this bitmap when it is set and decode
     * their output file only when it is still null.
     */
    private Bitmap imageBitMap = null;
    /**
     * Loaded once in init; slideIn is played on the panel being shown and slideOut on the panel
     * being hidden during the step changes.
     */
    private Animation slideIn, slideOut;

    /**
     * Starts from the GROUP_ID extra and is replaced by the groupId in updateGroup's success
     * reply; every later request (cover, description, post, post image) and some result intents
     * use the value held here at that moment.
     */
    private String groupId="";
    private String groupName = "";
    /**
     * Raw PRIVACY_TYPE and VISIBILITY extras; init reads them once to set isPublicGroup and
     * isGroupCanVisible and nothing else consults them.
     */
    private String privacyType = "";
    private String groupVisibility = "";
    /**
     * Empty until createGroupPost succeeds and its reply's postId is stored; UpdatePostImage sends
     * it so the uploaded image is tied to that post.
     */
    private String postId = "";
    /**
     * Set to the uploaded part's file name, "postImage.jpg", only when the post image upload
     * reports success.
     */
    private String postImage = "";
    /**
     * File-system paths read from the MediaStore DATA column of the picked image; they stay empty
     * when the column is missing.
     */
    private String coverPicturePath = "";
    private String postPicturePath = "";
    /**
     * Trimmed text of the first post, captured when the post button is pressed and sent by
     * updateFirstPost; an empty value stops the request.
     */
    private String welcomePostTest = "";
    /**
     * Empty until a cover upload succeeds and sets it to "coverImage.jpg"; it is returned as
     * COVER_IMAGE in every result intent.
     */
    private String coverImage = "";
    /**
     * The "Public" start value is always replaced in init by lowercase "public" or "private", and
     * the privacy radio listener keeps it in step afterwards; it is passed to updateGroup and
     * returned as GROUP_PRIVACY_TYPE.
     */
    private String privacyMode = "Public";
    /**
     * Holds "", "visible" or "hidden"; validateCreateGroup refuses a private group when it is
     * empty or the text "null".
     */
    private String privateAccessMode = "";
    /**
     * Either "" or one of "coverone" to "coverfour", matching the chosen color button;
     * setGroupDescription sends it, so after an image pick or a clear the description is saved
     * with an empty key.
     */
    private String coverDefaultSelected = "";
    /**
     * Parsed from the extras in init; they only choose which radio buttons start checked and how
     * they are styled.
     */
    private boolean isPublicGroup = true;
    private boolean isGroupCanVisible = false;
    /**
     * Written as the panels change (cover shown, post shown, or back to main) to mark which step
     * is active.
     */
    private boolean isCoverViseEnable = false;
    private boolean isFirstPostViewEnable = false;
    /**
     * At most one of these two is true: picking an image sets the first and clears the second, any
     * color button does the reverse, and the clear button resets both. button_next_cover branches
     * on them.
     */
    private boolean isCoverImageUploaded = false;
    private boolean isCoverColorUploaded = false;
    /**
     * True while a post image is shown in the post panel; updateFirstPost uploads the image after
     * the text post only when this is set.
     */
    private boolean isPostImageAttached = false;
    /**
     * Set when a cover image is accepted and cleared when the oversize snackbar's OK is tapped.
     */
    private boolean isImageAttached = false;
    public static final int COVER_PICK = 111;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the cover pick from
     * the post pick by these values.
     */
    public static final int GET_FROM_GALLERY_COVER = 4;
    public static final int GET_FROM_GALLERY_POST = 3;


    /**
     * ButterKnife fills these view fields when onCreate calls ButterKnife.bind(this); they are
     * null before that, so init and every click handler rely on binding having run first.
     */
    @BindView(R.id.edittext_first_post)
    EditText editTextFirstPost;

    @BindView(R.id.edittext_image_post)
    EditText editTextImagePost;

    @BindView(R.id.clear_image_post)
    ImageView clearImagePost;

    @BindView(R.id.image_page_icon)
    ImageView imagePageIcon;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    @BindView(R.id.radioButton_private)
    RadioButton radioButtonPrivate;

    @BindView(R.id.radioButton_private_hidden)
    RadioButton radioButtonPrivateHidden;

    @BindView(R.id.radioButton_public)
    RadioButton radioButtonPublic;

    @BindView(R.id.button_create_group_main)
    Button buttonCreateGroupMain;

    /**
     * The three step panels; the code shows one at a time by switching their visibility, sometimes
     * with the slide animations.
     */
    @BindView(R.id.layout_create_group_main)
    RelativeLayout layoutCreateGroupMain;

    @BindView(R.id.layout_create_group_cover)
    RelativeLayout layoutCreateGroupCover;

    @BindView(R.id.layout_create_group_post)
    RelativeLayout layoutCreateGroupPost;

    @BindView(R.id.edittext_group_description)
    EditText editTextGroupDescription;

    @BindView(R.id.button_next_cover)
    Button buttonNextCover;

    @BindView(R.id.textview_set_privicy)
    TextView textViewSetPrivicy;

    @BindView(R.id.imageView_group_cover_upload)
    ImageView imageViewGroupCoverUpload;

    @BindView(R.id.frame_image_layout_post)
    FrameLayout frameImageLayoutPost;

    @BindView(R.id.button_next_post)
    Button buttonNextPost;

    @BindView(R.id.imageView_group_cover_back)
    ImageView imageViewGroupCoverBack;

    @BindView(R.id.button_close_cover)
    Button buttonCloseCover;

    @BindView(R.id.button_close_group_create)
    Button buttonCloseGroupCreate;

    @BindView(R.id.button_skip_cover)
    Button buttonSkipCover;

    @BindView(R.id.button_close_first_post)
    Button buttonCloseFirstPost;

    @BindView(R.id.imageView_group_post_back)
    ImageView imageViewGroupPostBack;

    @BindView(R.id.button_skip_post)
    Button buttonSkipPost;

    @BindView(R.id.textView_uploade_cover)
    TextView textViewUploadeCover;

    @BindView(R.id.button_cover_color_one)
    Button buttonCoverColorOne;

    @BindView(R.id.button_cover_color_two)
    Button buttonCoverColorTwo;

    @BindView(R.id.button_cover_color_three)
    Button buttonCoverColorThree;

    @BindView(R.id.button_cover_color_four)
    Button buttonCoverColorFour;

    @BindView(R.id.edittext_image_cover)
    EditText editTextImageCover;

    @BindView(R.id.image_attach_answer)
    ImageView imageAttachAnswer;

    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;

    @BindView(R.id.textview_create_group)
    TextView textViewCreateGroup;

    @BindView(R.id.textview_header_admin_settings)
    TextView textviewHeaderAdminSettings;

    @BindView(R.id.layout_button_cover)
    LinearLayout layoutButtonCover;

    @BindView(R.id.layout_button_post)
    LinearLayout layoutButtonPost;

    @BindView(R.id.view_answer)
    View viewAnswer;

    @BindView(R.id.clear_image_cover)
    ImageView clearImageCover;

    @BindView(R.id.layout_cover_color)
    LinearLayout layoutCoverColor;

    @BindView(R.id.mainFrameLayout)
    FrameLayout mainFrameLayout;

    @BindView(R.id.layout_cover)
    RelativeLayout layoutCover;

    @BindView(R.id.radio_group_privacy)
    RadioGroup radioGroupPrivacy;

    @BindView(R.id.radio_group_Privacy_visble)
    RadioGroup radioGroupPrivacyVisble;

    @BindView(R.id.radioButton_ptivite_visible)
    RadioButton radioButtonPtiviteVisible;

    @BindView(R.id.textInput_group_name)
    TextInputLayout textInputGroupName;

    @BindView(R.id.textView_group_name)
    TextInputEditText textViewGroupName;

    @BindView(R.id.imageView_group_cover)
    ImageView imageViewGroupCover;

    @BindView(R.id.imageView_group_name_back)
    ImageView imageViewGroupNameBack;

    /**
     * One indicator shared by every request in this screen; each request makes it VISIBLE and
     * shows it, and each outcome hides it or sets it GONE.
     */
    @BindView(R.id.avi)
    AVLoadingIndicatorView loadingIndicatorView;

    /**
     * Point at "cropped.png" in the app-private "profileImages" directory once a pick yields a
     * file path; the upload tasks decode them only when imageBitMap is null.
     */
    private File coverOutputFile;
    private File postOutputFile;

    /**
     * Sends the edited name and privacy values with the current groupId. On a success reply it
     * stores the returned groupId and moves from the main panel to the cover panel; on any other
     * reply it stays on the main panel and shows a message.
     */
    private void editGroup(String groupName, String privacyMode, String privateAccessMode) {
        try {
            // The indicator is made VISIBLE before show() because earlier failures leave it GONE;
            // without this a second attempt might show no progress.
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            // Offline, the request is not sent and the indicator stays on screen with the snackbar
            // shown.
            if (isNetworkAvailable()) {

                GroupApi groupApi = new GroupApi();
                groupApi.updateGroup(groupId, groupName, privacyMode, privateAccessMode, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int statusCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        // Same status mapping as every callback here: 401 goes to
                        // customSnackBar.showError, 404 gets a fixed server message, and any other
                        // code goes to Utils.showErrorToast.
                        if (statusCode == 401) {
                            customSnackBar.showError(statusCode);
                        } else if (statusCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, statusCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject result, int statusCode) {
                        try {
                            loadingIndicatorView.setVisibility(View.GONE);
                            if (result != null) {
                                // Success requires a "status" key equal to "success" in any letter
                                // case; a reply without it shows the retry message and keeps the
                                // main panel.
                                if (result.has("status") && result.optString("status").equalsIgnoreCase("success")) {
                                    JSONObject jsonObject = result;
                                    // optString yields an empty string when the key is absent, so
                                    // a success reply without groupId clears the id used by the
                                    // cover, description and post requests that follow.
                                    groupId = jsonObject.optString("groupId");
                                    loadingIndicatorView.hide();
                                    loadingIndicatorView.setVisibility(View.GONE);
                                    // The cover panel is made visible before its slideIn starts,
                                    // and the main panel is hidden right after its slideOut
                                    // starts, so the two animate across each other.
                                    layoutCreateGroupCover.setVisibility(View.VISIBLE);
                                    layoutCreateGroupCover.startAnimation(slideIn);
                                    layoutCreateGroupMain.startAnimation(slideOut);
                                    layoutCreateGroupMain.setVisibility(View.GONE);
                                    isCoverViseEnable = true;
                                    isFirstPostViewEnable = false;
                                } else {
                                    customSnackBar.show("Not able to update group, Please try again.", Snackbar.LENGTH_SHORT);
                                }
                            }

                        } catch (Exception e) {
                            loadingIndicatorView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the group's details for groupId; the reply only matters when it lacks a "success"
     * status, in which case a snackbar asks to retry. A success reply or a null result changes
     * nothing on screen.
     */
    private void getGroupDetailsById() {
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            if (isNetworkAvailable()) {
                GroupApi groupApi = new GroupApi();

                groupApi.getGroupDetailsById(groupId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int statusCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (statusCode == 401) {
                            customSnackBar.showError(statusCode);
                        } else if (statusCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(GroupEditGroupActivity.this, statusCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject result, int statusCode) {
                        try {
                            // Hidden before the status check so the indicator never stays up,
                            // whichever way the reply goes.
                            loadingIndicatorView.hide();
                            loadingIndicatorView.setVisibility(View.GONE);
                            if (result != null && (!result.has("status")
                                    || !result.optString("status").equalsIgnoreCase("success"))) {
                                customSnackBar.show("Not able to create group now, Please try again.", Snackbar.LENGTH_SHORT);
                            }

                        } catch (Exception e) {
                            loadingIndicatorView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the given activity; updateFirstPost calls it after a text post
     * succeeds so the keyboard from the post field does not stay open. Any failure is only logged.
     */
    private void hideKeyboard(Activity activity){
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the attached post image as multipart form data to the group post image endpoint,
     * using groupId and the postId from the text post. It runs only from uploadPostWithImage after
     * createGroupPost succeeds, and on success finishes the screen with RESULT_OK.
     */
    private class UpdatePostImage extends AsyncTask<String,Void,Boolean> {

        /**
         * Shows the indicator only if it is not already shown, since updateFirstPost has usually
         * left it visible.
         */
        protected void onPreExecute(){
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.show();
            }
        }

        /**
         * Returns true only when the server answers 200 or 302 with a JSON body whose status is
         * "success", or in the pre-Lollipop ProtocolException case below; every other path returns
         * false.
         */
        protected Boolean doInBackground(String... args) {

            Boolean uploadSuccess = false;

            try {
                // The URL is built from the library's securityBaseUrl plus the endpoint path at
                // call time.
                URL url = new URL(ApiEndpoints.securityBaseUrl + "groups/createPostImgFileForGroup");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary named here is not the one MultipartEntityBuilder generates. The
                // builder's own Content-Type, which carries its real boundary, replaces this one
                // once the entity is built.
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + "*****");
                // The access token is read from the library's preferences for each upload, so a
                // token refreshed between calls is picked up.
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // Read timeout 30,000 ms and connect timeout 16,000 ms; a timeout throws into the
                // catch and the task returns false.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                Bitmap bitmap;

                // imageBitMap wins over the file; the file path is decoded only when no bitmap is
                // held in memory.
                if (imageBitMap == null) {
                    bitmap = BitmapFactory.decodeFile(String.valueOf(postOutputFile));
                } else {
                    bitmap = imageBitMap;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 70, so the sent bytes are usually far smaller than the in-memory
                // bitmap limited by MAX_BITMAP_SIZE.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] byte_arr = stream.toByteArray();

                // Four form parts: the image bytes under "file" named "postImage.jpg", the literal
                // "image" under "type", then groupId and postId as plain text.
                entityBuilder.addPart("file", new ByteArrayBody(byte_arr, "postImage.jpg"));
                entityBuilder.addPart("type", new StringBody("image", ContentType.TEXT_PLAIN));
                entityBuilder.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));
                entityBuilder.addPart("postId", new StringBody(postId, ContentType.TEXT_PLAIN));

                HttpEntity entity = entityBuilder.build();
                // All parts are in-memory bytes or strings, so the entity knows its total length
                // and it is sent as the request length.
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                // Sets the builder's Content-Type, whose boundary matches the body written next.
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                // Getting the output stream opens the connection, so the body is fully written
                // before connect(), which then has nothing more to open.
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                // Only 200 and 302 are read; any other code skips the body and leaves
                // uploadSuccess false.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    // A body that is not a JSON object makes this constructor throw, and the catch
                    // then returns false.
                    JSONObject jsonObject = new JSONObject(readStream(is));
                    if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                        postImage = "postImage.jpg";
                        uploadSuccess = true;
                    } else {
                        uploadSuccess = false;
                    }
                }

            } catch (Exception e) {
                // This runs on the background thread, so these view calls are handed to the UI
                // thread.
                runOnUiThread(() -> {
                    loadingIndicatorView.hide();
                    loadingIndicatorView.setVisibility(View.GONE);
                });
                // On API levels below 21 a ProtocolException is counted as a successful upload;
                // any other exception, or the same one on newer levels, leaves the result false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                    uploadSuccess = true;
                }
            }

            return uploadSuccess;
        }

        /**
         * Reads the whole response as text; if an IOException interrupts it, whatever was read so
         * far is returned and the JSON parse in the caller decides the outcome.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = null;

            try {
                r = new BufferedReader(new InputStreamReader(is));
                // Lines are joined with no separator, which loses only line breaks; a JSON body
                // parses the same without them.
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        if (e != null) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Success closes all panels and finishes with RESULT_OK; failure shows a toast and leaves
         * the post panel open so the user can try again.
         */
        protected void onPostExecute(Boolean uploadSuccess) {
            loadingIndicatorView.hide();
            if (uploadSuccess != null && uploadSuccess) {
                Toast.makeText(GroupEditGroupActivity.this.mContext, "Posted successfully.", Toast.LENGTH_SHORT).show();
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.GONE);
                // Sets the application-wide isRefreshing flag before returning.
                WonderPublishApplication.isRefreshing = true;
                final Intent intent = new Intent();
                // The result carries groupId, the name, both privacy strings, the cover image name
                // and color key, plus fixed "admin", FROM_TAB and IS_GROUP_EDITED values for the
                // receiving screen.
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("GROUP_NAME", groupName);
                intent.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                intent.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                intent.putExtra("USER_TYPE", "admin");
                intent.putExtra("COVER_IMAGE", coverImage);
                intent.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                intent.putExtra("FROM_TAB", true);
                intent.putExtra("IS_GROUP_EDITED", true);
                GroupEditGroupActivity.this.setResult(RESULT_OK, intent);
                // Applies the slide animations to the exit that finish() starts on the next line.
                GroupEditGroupActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                GroupEditGroupActivity.this.finish();
            } else {
                Toast.makeText(GroupEditGroupActivity.this.mContext, "Couldn't upload post image! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads the chosen cover image for groupId. On success it records the cover name and saves
     * the group description in the text field, which leaves with RESULT_OK once it is saved.
     */
    private class UpdateCoverImage extends AsyncTask<String,Void,Boolean> {

        protected void onPreExecute(){
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.show();
            }
        }

        protected Boolean doInBackground(String... args) {
            // Same upload flow as the post task, with only "file" (named "coverImage.jpg") and
            // "groupId" parts; no type or postId is sent.
            Boolean uploadSuccess = false;
            try {
                URL url = new URL(ApiEndpoints.securityBaseUrl + "groups/addGroupCoverImage");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);
                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                Bitmap bitmap;

                if (imageBitMap == null) {
                    // Decodes coverOutputFile only when no bitmap is held; otherwise the last
                    // picked bitmap is what gets uploaded.
                    bitmap = BitmapFactory.decodeFile(String.valueOf(coverOutputFile));
                } else {
                    bitmap = imageBitMap;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                byte[] byte_arr = stream.toByteArray();

                entityBuilder.addPart("file", new ByteArrayBody(byte_arr, "coverImage.jpg"));
                entityBuilder.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));

                HttpEntity entity = entityBuilder.build();
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    JSONObject jsonObject = new JSONObject(readStream(is));
                    if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                        // Only a "success" status records the cover name; any other reply returns
                        // false and leaves coverImage as it was.
                        coverImage = "coverImage.jpg";
                        uploadSuccess = true;
                    } else {
                        uploadSuccess = false;
                    }
                }
            } catch (Exception e) {
                // Same pre-Lollipop ProtocolException rule as the post task; this catch does not
                // touch the indicator, which onPostExecute hides on the UI thread.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                    uploadSuccess = true;
                }
                Log.e(TAG, e.getMessage());
            }

            return uploadSuccess;
        }

        /**
         * Same reader as in UpdatePostImage: lines are joined without separators and a read
         * failure returns the text read so far.
         */
        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = null;

            try {
                r = new BufferedReader(new InputStreamReader(is));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                if (e != null) {
                    Log.e(TAG, e.getMessage());
                }
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        if (e != null) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Success first switches to the post panel, then saves the description, whose success
         * closes the screen; the RESULT_OK set here carries no GROUP_ID and remains the result
         * only if the description save does not replace it.
         */
        protected void onPostExecute(Boolean uploadSuccess) {
            loadingIndicatorView.hide();
            if (uploadSuccess != null && uploadSuccess) {
                Toast.makeText(GroupEditGroupActivity.this.mContext, "Updated Cover image successfully.", Toast.LENGTH_SHORT).show();
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.GONE);
                layoutCreateGroupPost.startAnimation(slideIn);
                layoutCreateGroupCover.startAnimation(slideOut);
                layoutCreateGroupCover.setVisibility(View.GONE);
                isCoverViseEnable = false;
                isFirstPostViewEnable = true;
                WonderPublishApplication.isRefreshing = true;
                final Intent intent = new Intent();
                intent.putExtra("GROUP_NAME", groupName);
                intent.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                intent.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                intent.putExtra("USER_TYPE", "admin");
                intent.putExtra("COVER_IMAGE", coverImage);
                intent.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                intent.putExtra("FROM_TAB", true);
                intent.putExtra("IS_GROUP_EDITED", true);
                GroupEditGroupActivity.this.setResult(RESULT_OK, intent);
                // coverDefaultSelected is empty here because choosing an image clears it, so the
                // description is saved with no color key.
                setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());
            } else {
                Toast.makeText(GroupEditGroupActivity.this.mContext, "Couldn't upload cover image! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Prepares the edit screen: relabels the main button to "Update Group", loads the slide
     * animations, reads the intent extras and presets both radio groups before their listeners are
     * attached.
     */
    private void init(){
        try {
            textViewCreateGroup.setVisibility(View.GONE);
            buttonCloseGroupCreate.setVisibility(View.GONE);
            buttonCreateGroupMain.setText("Update Group");
            slideIn = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_from_right);
            slideOut = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_to_left);

            // The extras are read in their own try: if PRIVACY_TYPE is missing, equalsIgnoreCase
            // throws, the catch logs it, isPublicGroup keeps its default true and
            // isGroupCanVisible keeps false.
            try {
                if (getIntent() != null) {
                    groupId = getIntent().getStringExtra("GROUP_ID");
                    groupName = getIntent().getStringExtra("GROUP_NAME");
                    privacyType = getIntent().getStringExtra("PRIVACY_TYPE");
                    groupVisibility = getIntent().getStringExtra("VISIBILITY");
                    textViewGroupName.setText(groupName);

                    if (privacyType.equalsIgnoreCase("public")) {
                        isPublicGroup = true;
                    } else {
                        isPublicGroup = false;
                    }

                    if (groupVisibility.equalsIgnoreCase("visible")) {
                        isGroupCanVisible = true;
                    } else {
                        isGroupCanVisible = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // set private group
            ColorStateList colorStateListDeActive = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    // enabled
                    new int[]{getResources().getColor(R.color.light_grey)}
            );

            ColorStateList colorStateListActive = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    // enabled
                    new int[]{getResources().getColor(R.color.main_theme_red)}
            );

            ColorStateList colorStateListDeActiveDrawable = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    // enabled
                    new int[]{getResources().getColor(R.color.light_grey)}
            );

            ColorStateList colorStateListActiveDrawable = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled}
                    },
                    // enabled
                    new int[]{getResources().getColor(R.color.white)}
            );

            // The radio button is checked here before the listener below is attached, so the
            // listener does not fire for the initial state and this branch repeats its styling
            // itself.
            if (isPublicGroup) {
                privacyMode = "public";
                privateAccessMode = "";
                radioButtonPublic.setChecked(true);
                radioButtonPublic.setTextColor(ContextCompat.getColor(this, R.color.white));
                radioButtonPrivate.setTextColor(ContextCompat.getColor(this, R.color.text));
                radioButtonPublic.setBackground(getDrawable(R.drawable.radio_flat_selector));
                radioButtonPrivate.setButtonTintList(colorStateListDeActive);
                radioButtonPublic.setButtonTintList(colorStateListActive);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    radioButtonPrivate.setCompoundDrawableTintList(colorStateListDeActiveDrawable);
                    radioButtonPublic.setCompoundDrawableTintList(colorStateListActiveDrawable);
                }
                radioButtonPublic.setPadding(0,0,10,0);
                radioButtonPrivate.setPadding(0,0,10,0);
                // Public groups hide the visible/hidden choice; the private branch shows it.
                radioGroupPrivacyVisble.setVisibility(View.GONE);
            } else {
                privacyMode = "private";
                privateAccessMode = "visible";
                radioButtonPrivate.setChecked(true);
                radioButtonPrivate.setTextColor(ContextCompat.getColor(this, R.color.white));
                radioButtonPublic.setTextColor(ContextCompat.getColor(this, R.color.text));
                radioButtonPrivate.setBackground(getDrawable(R.drawable.radio_flat_selector));
                radioButtonPublic.setButtonTintList(colorStateListDeActive);
                radioButtonPrivate.setButtonTintList(colorStateListActive);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    radioButtonPrivate.setCompoundDrawableTintList(colorStateListActiveDrawable);
                    radioButtonPublic.setCompoundDrawableTintList(colorStateListDeActiveDrawable);
                }
                radioButtonPublic.setPadding(0,0,10,0);
                radioButtonPrivate.setPadding(0,0,10,0);
                radioGroupPrivacyVisble.setVisibility(View.VISIBLE);
            }

            // Runs after either branch, so on API 23 and up the compound drawable tints end grey
            // for private and white for public whichever branch ran.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                radioButtonPrivate.setCompoundDrawableTintList(colorStateListDeActiveDrawable);
                radioButtonPublic.setCompoundDrawableTintList(colorStateListActiveDrawable);
            }

            // Keeps privacyMode and privateAccessMode in step with user changes: choosing private
            // resets the access mode to "visible", choosing public clears it.
            radioGroupPrivacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = group.findViewById(checkedId);
                    boolean isChecked = radioButton.isChecked();

                    switch (checkedId) {
                        case R.id.radioButton_private:
                            privacyMode = "private";
                            privateAccessMode = "visible";
                            radioButtonPrivate.setTextColor(ContextCompat.getColor(GroupEditGroupActivity.this, R.color.white));
                            radioButtonPublic.setTextColor(ContextCompat.getColor(GroupEditGroupActivity.this, R.color.text));
                            radioButtonPrivate.setBackground(getDrawable(R.drawable.radio_flat_selector));
                            radioButtonPublic.setButtonTintList(colorStateListDeActive);
                            radioButtonPrivate.setButtonTintList(colorStateListActive);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                radioButtonPrivate.setCompoundDrawableTintList(colorStateListActiveDrawable);
                                radioButtonPublic.setCompoundDrawableTintList(colorStateListDeActiveDrawable);
                            }
                            radioButtonPublic.setPadding(0,0,10,0);
                            radioButtonPrivate.setPadding(0,0,10,0);
                            radioGroupPrivacyVisble.setVisibility(View.VISIBLE);
                            break;
                        case R.id.radioButton_public:
                            privacyMode = "public";
                            privateAccessMode = "";
                            radioButtonPublic.setTextColor(ContextCompat.getColor(GroupEditGroupActivity.this, R.color.white));
                            radioButtonPrivate.setTextColor(ContextCompat.getColor(GroupEditGroupActivity.this, R.color.text));
                            radioButtonPublic.setBackground(getDrawable(R.drawable.radio_flat_selector));
                            radioButtonPrivate.setButtonTintList(colorStateListDeActive);
                            radioButtonPublic.setButtonTintList(colorStateListActive);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                radioButtonPrivate.setCompoundDrawableTintList(colorStateListDeActiveDrawable);
                                radioButtonPublic.setCompoundDrawableTintList(colorStateListActiveDrawable);
                            }
                            radioButtonPublic.setPadding(0,0,10,0);
                            radioButtonPrivate.setPadding(0,0,10,0);
                            radioGroupPrivacyVisble.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            // set private group can visible
            if (isGroupCanVisible) {
                radioButtonPtiviteVisible.setChecked(true);
                privateAccessMode = "visible";

                radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_active);
                radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_default);
            } else {
                privateAccessMode = "hidden";
                radioButtonPrivateHidden.setChecked(true);

                radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_active);
                radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_default);
            }

            // Only swaps the access mode and the active/default button drawables; privacyMode is
            // untouched.
            radioGroupPrivacyVisble.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.radioButton_private_hidden:
                            privateAccessMode = "hidden";
                            radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_active);
                            radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_default);
                            break;
                        case R.id.radioButton_ptivite_visible:
                            privateAccessMode = "visible";
                            radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_active);
                            radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_default);
                            break;

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cover upload when a network is active; the task itself saves the description
     * afterwards, so this method makes no other request.
     */
    private void postGroupCover() {
        try {
            if(isNetworkAvailable()){
                new UpdateCoverImage().execute(coverPicturePath);
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the description and the current cover color key for the given group id. Success sets
     * RESULT_OK and closes the screen through onBackPressed; a reply without "success" keeps the
     * cover panel open with a message.
     */
    private void setGroupDescription(String id,String groupDescription){
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            if (isNetworkAvailable()) {
                GroupApi groupApi = new GroupApi();

                // coverDefaultSelected is sent as it stands: a color key after a color button, or
                // "" after an image pick or a clear.
                groupApi.updateGroupDescription(id, groupDescription, coverDefaultSelected, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String message, int statusCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (statusCode == 401) {
                            customSnackBar.showError(statusCode);
                        } else if (statusCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, statusCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject result, int statusCode) {
                        try {
                            loadingIndicatorView.setVisibility(View.GONE);
                            if (result != null) {
                                if (result.has("status") && result.optString("status").equalsIgnoreCase("success")) {
                                    layoutCreateGroupMain.setVisibility(View.GONE);
                                    layoutCreateGroupCover.setVisibility(View.GONE);
                                    layoutCreateGroupPost.setVisibility(View.GONE);
                                    WonderPublishApplication.isRefreshing = true;
                                    final Intent intent = new Intent();
                                    // This result has no GROUP_ID extra, unlike the ones set by
                                    // the skip-cover button and the post flow.
                                    intent.putExtra("GROUP_NAME", groupName);
                                    intent.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                                    intent.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                                    intent.putExtra("USER_TYPE", "admin");
                                    intent.putExtra("COVER_IMAGE", coverImage);
                                    intent.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                                    intent.putExtra("FROM_TAB", true);
                                    intent.putExtra("IS_GROUP_EDITED", true);
                                    GroupEditGroupActivity.this.setResult(RESULT_OK, intent);
                                    // onBackPressed finishes the activity, so the result must be
                                    // set before this call to reach the caller.
                                    GroupEditGroupActivity.this.onBackPressed();
                                } else {
                                    customSnackBar.show("Not able to update Group details now, Please try again.", Snackbar.LENGTH_SHORT);
                                }
                            }

                        } catch (Exception e) {
                            loadingIndicatorView.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the text post from welcomePostTest for groupId. On success it stores the reply's
     * postId, clears the field and hides the keyboard, then either uploads the attached image or
     * finishes with RESULT_OK straight away.
     */
    private void updateFirstPost(){
        try {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            GroupApi groupApi = new GroupApi();
            groupApi.createGroupPost(groupId, welcomePostTest, new ResultListener() {
                @Override
                public void onWSResultFailed(String message, int statusCode) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    if (statusCode == 401) {
                        customSnackBar.showError(statusCode);
                    } else if (statusCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(mContext, statusCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject result, int statusCode) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (result != null) {
                            if (result.has("status") && result.optString("status").equalsIgnoreCase("success")) {
                                StudyGroup.GroupPostRef groupPostRef = new StudyGroup.GroupPostRef();
                                groupPostRef.setGroupId(result.optString("groupId"));
                                groupPostRef.setPostId(result.optString("postId"));
                                // Needed before uploadPostWithImage, because UpdatePostImage sends
                                // this postId to attach the image to the new post.
                                postId = result.optString("postId");
                                editTextFirstPost.setText("");
                                hideKeyboard(GroupEditGroupActivity.this);
                                // With an attached image the screen stays open until
                                // UpdatePostImage finishes and decides the result; without one it
                                // finishes here.
                                if (isPostImageAttached) {
                                    uploadPostWithImage();
                                } else {
                                    layoutCreateGroupMain.setVisibility(View.GONE);
                                    layoutCreateGroupCover.setVisibility(View.GONE);
                                    layoutCreateGroupPost.setVisibility(View.GONE);
                                    WonderPublishApplication.isRefreshing = true;
                                    final Intent intent = new Intent();
                                    intent.putExtra("GROUP_NAME", groupName);
                                    intent.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                                    intent.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                                    intent.putExtra("USER_TYPE", "admin");
                                    intent.putExtra("COVER_IMAGE", coverImage);
                                    intent.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                                    intent.putExtra("FROM_TAB", true);
                                    intent.putExtra("IS_GROUP_EDITED", true);
                                    GroupEditGroupActivity.this.setResult(RESULT_OK, intent);
                                    GroupEditGroupActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    GroupEditGroupActivity.this.finish();
                                }
                            } else {
                                customSnackBar.show("Could not post now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        }

                    } catch (Exception e) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the post image upload when a network is active; offline it only shows a snackbar and
     * leaves the post panel open.
     */
    private void uploadPostWithImage(){
        try {
            if(isNetworkAvailable()){
                new UpdatePostImage().execute(postPicturePath);
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order: a non-empty group name that is not the text "null", then a privacy mode,
     * then for a private group an access mode; the first failing check shows its message and
     * editGroup is not called.
     */
    private void validateCreateGroup(){
        try {
            // The trimmed name is stored in groupName before validation, so later result intents
            // carry the edited name even if a check below fails.
            groupName = textViewGroupName.getText().toString().trim();
            if (groupName != null && !groupName.isEmpty() && !groupName.equalsIgnoreCase("null")) {
                if (privacyMode != null && !privacyMode.isEmpty() && !privacyMode.equalsIgnoreCase("null")) {
                    if (privacyMode.equalsIgnoreCase("private")) {
                        if (privateAccessMode == null || privateAccessMode.isEmpty() || privateAccessMode.equalsIgnoreCase("null")) {
                            customSnackBar.show("Please Set Your Private Group Access Mode.", Snackbar.LENGTH_SHORT);
                            return;
                        }
                    }
                    editGroup(groupName, privacyMode, privateAccessMode);
                } else {
                    customSnackBar.show("Please Set Your Privacy.", Snackbar.LENGTH_SHORT);
                }
            } else {
                customSnackBar.show("Please Enter Group Name.", Snackbar.LENGTH_SHORT);
                // Also marks the input field with the error, not just the snackbar.
                textViewGroupName.setError("Please Enter Group Name.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when an active network exists and reports connected; it does not test that the
     * server is reachable, so requests can still fail through their failure callbacks.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Handles the two gallery picks. Each accepted image becomes imageBitMap, is drawn into its
     * text field as an image span, sets its attached flag, and records the file path and output
     * file when MediaStore supplies a DATA column.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            String picturePath;

            // The cover branch needs RESULT_OK and a data URI; a cancelled pick changes nothing
            // except the flags the click handler already set.
            if (requestCode == GET_FROM_GALLERY_COVER && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                Uri uri = intent.getData();
                try {
                    Bitmap coverImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    // Oversized images are not stored; the snackbar stays until OK is tapped, and
                    // only then is the attached flag cleared and the field emptied.
                    if (coverImageBitmap.getByteCount() > MAX_BITMAP_SIZE) {
                        customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                            isImageAttached = false;
                            editTextImageCover.setText("");
                        });
                    } else {
                        imageBitMap = coverImageBitmap;
                        // Convert Bitmap to byte array.
                        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
                        coverImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b_stream);

                        Drawable drawable;
                        drawable = new BitmapDrawable(getResources(), coverImageBitmap);
                        // The three placeholder characters 0..3 are covered by one ImageSpan, so
                        // the EditText shows the picture instead of text.
                        SpannableString fullPrice = new SpannableString("abc");
                        int chatSize = 800; //width of the drawable
                        int chatSize2 = 300; //height of the drawable
                        // Fixed 800 × 300 bounds, so the preview is scaled to that box whatever
                        // the image's own proportions.
                        drawable.setBounds(0, 0, chatSize, chatSize2);
                        fullPrice.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        isImageAttached = true;
                        editTextImageCover.setText(fullPrice);

                        picturePath = null;
                        // Asks MediaStore for the DATA column of the picked URI to get a file
                        // path.
                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri,
                                projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            // getColumnIndex returns -1 when the provider has no such column; then
                            // neither the path nor the output file is set and the uploads rely on
                            // imageBitMap.
                            if (columnIndex > -1) {
                                picturePath = cursor.getString(columnIndex);
                                coverPicturePath = picturePath;
                                cursor.close();

                                ContextWrapper cw = new ContextWrapper(mContext);
                                File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                                // The output file is a fixed "cropped.png" in the app-private
                                // directory, created by getDir if absent; the post branch points
                                // at the same file.
                                coverOutputFile = new File(directory, "cropped.png");
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == GET_FROM_GALLERY_POST && resultCode == RESULT_OK) {
                // The post frame is shown before decoding; the oversize action hides it again.
                frameImageLayoutPost.setVisibility(View.VISIBLE);
                Uri uri = intent.getData();
                try {
                    Bitmap postImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    if (postImageBitmap.getByteCount() > MAX_BITMAP_SIZE) {
                        customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            Log.e(TAG, "Video not found.");
                            customSnackBar.dismiss();
                            isPostImageAttached = false;
                            frameImageLayoutPost.setVisibility(View.GONE);
                            editTextImagePost.setText("");
                        });
                    } else {
                        imageBitMap = postImageBitmap;
                        // Convert Bitmap to byte array.
                        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
                        postImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b_stream);

                        Drawable drawable;
                        drawable = new BitmapDrawable(getResources(), postImageBitmap);
                        SpannableString fullPrice = new SpannableString("abc");
                        int chatSize = 800; //width of the drawable
                        int chatSize2 = 300; //height of the drawable
                        drawable.setBounds(0, 0, chatSize, chatSize2);
                        fullPrice.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        isPostImageAttached = true;
                        editTextImagePost.setText(fullPrice);

                        picturePath = null;
                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri,
                                projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            if (columnIndex > -1) {
                                picturePath = cursor.getString(columnIndex);
                                postPicturePath = picturePath;
                                cursor.close();

                                ContextWrapper cw = new ContextWrapper(mContext);
                                File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                                postOutputFile = new File(directory, "cropped.png");
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() runs first so overridePendingTransition applies its animations to this exit;
     * super.onBackPressed then runs its default handling.
     */
    @Override
    public void onBackPressed() {
        try {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * One handler routes every bound click by view id; unknown ids fall to the default case and do
     * nothing.
     */
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_header_back:
                onBackPressed();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            // Create Group
            case R.id.button_create_group_main:
                validateCreateGroup();
                break;
            // The cover flags and view state switch to image mode before the picker opens, and
            // coverDefaultSelected is cleared so a previous color choice is not sent with the
            // image.
            case R.id.imageView_group_cover_upload:
                try {
                    editTextImageCover.setVisibility(View.VISIBLE);
                    imageViewGroupCover.setVisibility(View.GONE);
                    isCoverColorUploaded = false;
                    isCoverImageUploaded = true;
                    clearImageCover.setVisibility(View.VISIBLE);
                    imageViewGroupCoverUpload.setVisibility(View.GONE);
                    textViewUploadeCover.setVisibility(View.GONE);
                    coverDefaultSelected = "";

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");

                    Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");

                    Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

                    startActivityForResult(chooserIntent, GET_FROM_GALLERY_COVER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Each color button selects its drawable as the cover preview, switches the flags to
            // color mode and stores the matching key, here "coverone", for setGroupDescription.
            case R.id.button_cover_color_one:
                isCoverColorUploaded = true;
                isCoverImageUploaded = false;
                imageViewGroupCover.setBackgroundResource(R.drawable.coverone);
                editTextImageCover.setVisibility(View.GONE);
                imageViewGroupCover.setVisibility(View.VISIBLE);
                clearImageCover.setVisibility(View.VISIBLE);
                imageViewGroupCoverUpload.setVisibility(View.GONE);
                textViewUploadeCover.setVisibility(View.GONE);
                coverDefaultSelected = "coverone";
                break;
            case R.id.button_cover_color_two:
                isCoverColorUploaded = true;
                isCoverImageUploaded = false;
                imageViewGroupCover.setBackgroundResource(R.drawable.covertwo);
                editTextImageCover.setVisibility(View.GONE);
                imageViewGroupCover.setVisibility(View.VISIBLE);
                clearImageCover.setVisibility(View.VISIBLE);
                imageViewGroupCoverUpload.setVisibility(View.GONE);
                textViewUploadeCover.setVisibility(View.GONE);
                coverDefaultSelected = "covertwo";
                break;
            case R.id.button_cover_color_three:
                isCoverColorUploaded = true;
                isCoverImageUploaded = false;
                imageViewGroupCover.setBackgroundResource(R.drawable.coverthree);
                editTextImageCover.setVisibility(View.GONE);
                imageViewGroupCover.setVisibility(View.VISIBLE);
                clearImageCover.setVisibility(View.VISIBLE);
                imageViewGroupCoverUpload.setVisibility(View.GONE);
                textViewUploadeCover.setVisibility(View.GONE);
                coverDefaultSelected = "coverthree";
                break;
            case R.id.button_cover_color_four:
                isCoverColorUploaded = true;
                isCoverImageUploaded = false;
                imageViewGroupCover.setBackgroundResource(R.drawable.coverfour);
                editTextImageCover.setVisibility(View.GONE);
                imageViewGroupCover.setVisibility(View.VISIBLE);
                clearImageCover.setVisibility(View.VISIBLE);
                imageViewGroupCoverUpload.setVisibility(View.GONE);
                textViewUploadeCover.setVisibility(View.GONE);
                coverDefaultSelected = "coverfour";
                break;
            // Group Cover
            case R.id.button_next_cover:
                // A custom image goes through the upload task, which then saves the description.
                // Both other cases save the description with the current coverDefaultSelected value.
                if (isCoverImageUploaded) {
                    postGroupCover();
                } else if (!isCoverColorUploaded) {
                    setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());
                } else {
                    setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());
                }
                break;
            // Leaves without any request: the result reports "coverone" as the color key whatever
            // was chosen, plus the current groupId, name and privacy values.
            case R.id.button_skip_cover:
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.GONE);
                this.coverDefaultSelected = "coverone";
                WonderPublishApplication.isRefreshing = true;
                final Intent intent = new Intent();
                intent.putExtra("GROUP_ID", groupId);
                intent.putExtra("GROUP_NAME", groupName);
                intent.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                intent.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                intent.putExtra("USER_TYPE", "admin");
                intent.putExtra("COVER_IMAGE", coverImage);
                intent.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                intent.putExtra("FROM_TAB", true);
                intent.putExtra("IS_GROUP_EDITED", true);
                GroupEditGroupActivity.this.setResult(RESULT_OK, intent);
                GroupEditGroupActivity.this.onBackPressed();
                break;
            // Returns to the main panel without animation; the cover selections made so far are
            // kept.
            case R.id.imageView_group_cover_back:
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupMain.setVisibility(View.VISIBLE);
                isCoverViseEnable = false;
                isFirstPostViewEnable = false;
                break;
            // Resets the cover to the upload prompt with a translucent grey background; both cover
            // flags and the color key are cleared, so pressing next afterwards saves the
            // description with no color key.
            case R.id.clear_image_cover:
                clearImageCover.setVisibility(View.INVISIBLE);
                coverDefaultSelected = "";
                if (isCoverImageUploaded) {
                    imageViewGroupCoverUpload.setVisibility(View.VISIBLE);
                    textViewUploadeCover.setVisibility(View.VISIBLE);
                    editTextImageCover.setText("");
                    editTextImageCover.setVisibility(View.GONE);
                    // ARGB value with alpha 0x20, about 12.5% opacity, over a dark grey.
                    int colorDrawable = Color.parseColor("#20444444");
                    imageViewGroupCover.setBackgroundColor(colorDrawable);
                    imageViewGroupCover.setVisibility(View.VISIBLE);
                } else {
                    imageViewGroupCoverUpload.setVisibility(View.VISIBLE);
                    textViewUploadeCover.setVisibility(View.VISIBLE);
                    int colorDrawable = Color.parseColor("#20444444");
                    imageViewGroupCover.setBackgroundColor(colorDrawable);
                }
                isCoverColorUploaded = false;
                isCoverImageUploaded = false;
                break;
            // First Post
            case R.id.button_next_post:
                // The post panel stays visible while the request runs; an empty trimmed text stops
                // here with a snackbar.
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                welcomePostTest = editTextFirstPost.getText().toString().trim();
                if (welcomePostTest.isEmpty()) {
                    customSnackBar.show("Please enter post.", Snackbar.LENGTH_SHORT);
                } else {
                    updateFirstPost();
                }
                break;
            case R.id.button_skip_post:
                // Hides every panel but does not finish or set a result, so the activity stays
                // open with nothing shown.
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.GONE);
                break;
            case R.id.imageView_group_post_back:
                // Hides the post panel and also the cover panel, while the flags mark the cover
                // step as active.
                layoutCreateGroupPost.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                isCoverViseEnable = true;
                isFirstPostViewEnable = false;
                break;
            case R.id.image_attach_answer:
                try {
                    // Picks from MediaStore's internal images; the result arrives in
                    // onActivityResult under GET_FROM_GALLERY_POST.
                    Intent intentPost = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    startActivityForResult(intentPost, GET_FROM_GALLERY_POST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.clear_image_post:
                // Clearing the post image removes the preview and the flag, so updateFirstPost
                // will post text only; imageBitMap keeps the old bitmap.
                editTextImagePost.setText("");
                frameImageLayoutPost.setVisibility(View.GONE);
                isPostImageAttached = false;
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and sets mContext before init, since init uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mContext = this;

        // On API 21 and up the window draws the system bar backgrounds with a black navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The layout this screen uses, supplied through the BaseActivity hook it overrides.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_edit_group;
    }
}
