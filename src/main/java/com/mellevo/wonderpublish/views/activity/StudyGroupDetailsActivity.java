/*
 * Shows one study group's page (cover, membership controls and a paged feed of posts with comments
 * and replies) and sends the user's group actions to the server. Group fields are first seeded
 * from intent extras in init and then overwritten by getGroupDetailsById, whose deep-link, member
 * and admin checks decide which header controls appear and whether getGroupPostsDetailsList runs.
 * The feed is keyed by loadPageNo and pagesList, which the scroll listener, the page strip, swipe
 * refresh and the like, delete and post actions all reset or advance before reloading. Posting is
 * two-step: createPost or editGroupPost stores the server's postId, and only then does an
 * AsyncTask upload an attached image or PDF against that id. File downloads go through
 * DownloadManager with a polling thread that reports into updateProgress, which at 100 unlocks the
 * screen and opens the file.
 */
package com.mellevo.wonderpublish.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AlertDialogLayout;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.GroupApi;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.models.StudyGroup.CommentReply;
import com.android.wslibrary.models.StudyGroup.Comments;
import com.android.wslibrary.models.StudyGroup.GroupPost;
import com.android.wslibrary.models.StudyGroup.GroupPostRef;
import com.android.wslibrary.prefs.WonderPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.adapters.ExitSpinnerAdapter;
import com.mellevo.wonderpublish.views.adapters.PostPaginationAdapter;
import com.mellevo.wonderpublish.views.adapters.StudyGroupDetailsAdapter;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudyGroupDetailsActivity extends BaseActivity {

    private final String TAG = "StudyGroupDetails";
    @BindView(R.id.textview_group_name_header)
    TextView textviewGroupNameHeader;


    @BindView(R.id.autocomplete_textView_search_group_detail)
    AutoCompleteTextView autocompleteTextViewSearchGroupDetail;

    @BindView(R.id.imageView_cover)
    ImageView imageViewCover;

    @BindView(R.id.imageView_green_cover)
    ImageView imageViewCoverGreen;

    @BindView(R.id.btnBack)
    ImageView btnBack;

    /**
     * The button's text doubles as membership state: "Join Group", "Request to Join", "Requested",
     * "Exit Group" or "You're Admin". onClick, joinGroup and the swipe-refresh listener branch on
     * this text, so changing a label string changes behaviour as well.
     */
    @BindView(R.id.button_join)
    Button buttonJoin;

    @BindView(R.id.button_inview)
    Button buttonInvite;

    @BindView(R.id.imageView_join)
    ImageView imageViewJoin;

    @BindView(R.id.imageView_invite)
    ImageView imageViewInvite;

    @BindView(R.id.imageView_eye)
    ImageView imageViewEye;

    /**
     * Together with disableViewTop, this overlay is shown by editPost while a post is being edited
     * and hidden again when the edit is sent or closed.
     */
    @BindView(R.id.disable_view)
    FrameLayout disableView;

    @BindView(R.id.disable_view_top)
    FrameLayout disableViewTop;

    @BindView(R.id.layout_invite_group)
    RelativeLayout layoutInviteGroup;

    @BindView(R.id.layout_top_header)
    LinearLayout layoutTopHeader;

    @BindView(R.id.animationViewInvite)
    LottieAnimationView lottieAnimationViewShare;

    @BindView(R.id.layout_join_group)
    RelativeLayout layoutJoinGroup;

    /**
     * Overlay holding lottieAnimationViewCommon and textViewAction. Report, comment, reply, delete
     * and join-request flows show it with a progress animation, then switch to the success
     * animation and hide it after a delay, or hide it at once on failure.
     */
    @BindView(R.id.layout_action)
    RelativeLayout layoutAction;

    @BindView(R.id.layout_post)
    RelativeLayout layoutPost;

    @BindView(R.id.layout_settings)
    RelativeLayout layoutSettings;

    @BindView(R.id.layout_report_group)
    RelativeLayout layoutReportGroup;

    /**
     * Member menu (Member, Report Group, Exit Group) that replaces layoutJoinGroup once the user
     * is a non-admin member.
     */
    @BindView(R.id.layout_exit_report_spinner)
    RelativeLayout layoutExitReportSpinner;

    @BindView(R.id.layout_image_full_view)
    RelativeLayout layoutImageFullView;

    @BindView(R.id.spinner_exit_report)
    AppCompatSpinner spinnerExitReport;

    @BindView(R.id.imageView_full_view)
    ImageView imageViewFullView;

    @BindView(R.id.imageView_full_view_close)
    ImageView imageViewFullViewClose;

    @BindView(R.id.animationView_actions)
    LottieAnimationView lottieAnimationViewCommon;

    @BindView(R.id.private_layout)
    LinearLayout layoutPrivate;

    @BindView(R.id.textView_action)
    TextView textViewAction;

    @BindView(R.id.button_post)
    Button buttonPost;

    @BindView(R.id.button_post_shape)
    Button buttonPostShape;

    @BindView(R.id.editText_post)
    EditText editTextPost;

    @BindView(R.id.imageView_close_edit)
    ImageView imageViewCloseEditPost;

    @BindView(R.id.animationView)
    LottieAnimationView lottieAnimationViewPrivate;

    @BindView(R.id.nested_seroll_view_post)
    NestedScrollView nestedScrollViewPost;

    @BindView(R.id.layout_attach_post_opt)
    LinearLayout layoutAttachPostOpt;

    @BindView(R.id.layout_attach_image)
    RelativeLayout layoutAttachImage;

    @BindView(R.id.empty_layout_post)
    LinearLayout layoutEmptyPost;

    /**
     * Bottom sheet hosting webViewGroupResOpen; openResource expands it, and the back button or
     * the close views collapse it.
     */
    @BindView(R.id.bottom_sheet)
    RelativeLayout bottomSheet;

    /**
     * Download progress panel; downloadPostFile shows it and updateProgress hides it when progress
     * reaches 100.
     */
    @BindView(R.id.alertDialogLayout)
    AlertDialogLayout dialogLayout;

    /**
     * Page strip, visible only while pagesList holds more than one page number.
     */
    @BindView(R.id.layout_page)
    RelativeLayout layoutPagenation;


    @BindView(R.id.layout_attach_file)
    RelativeLayout layoutAttachFile;

    @BindView(R.id.button_attach_image)
    Button buttonAttachImage;

    @BindView(R.id.button_attach_file)
    Button buttonAttachFile;

    @BindView(R.id.button_notification)
    Button buttonNotification;

    @BindView(R.id.button_report_group_header)
    Button buttonReportGroup;

    @BindView(R.id.image_attach_post)
    ImageView imageAttachPost;

    @BindView(R.id.imageView_attach)
    ImageView imageViewAttach;

    @BindView(R.id.imageView_attach_file)
    ImageView imageViewAttachFile;

    @BindView(R.id.imageView_attach_clear)
    ImageView imageViewAttachClear;

    @BindView(R.id.imageView_file_attach_clear)
    ImageView imageViewFileAttachClear;

    @BindView(R.id.imageView_attached)
    ImageView imageViewAttached;

    @BindView(R.id.imageView_attached_file)
    ImageView imageViewFileAttached;

    @BindView(R.id.idPBLoading)
    ProgressBar progressBar;

    @BindView(R.id.groupLoader_details)
    AVLoadingIndicatorView groupLoaderDetails;

    @BindView(R.id.progressDialogBar)
    ProgressBar dialogProgressBar;

    @BindView(R.id.downloadPercent)
    TextView dialogProgressPercent;

    @BindView(R.id.downloadMsgTxt)
    TextView downloadMsgTxt;

    @BindView(R.id.recycler_view_pages)
    RecyclerView recyclerViewPages;

    @BindView(R.id.recyclerView_groups_details)
    RecyclerView recyclerViewGroupsDetails;

    /**
     * Private-group notice; getGroupDetailsById shows it for any privacyType other than "public"
     * and hides it for "public".
     */
    @BindView(R.id.textView_private_msg)
    LinearLayout textViewPrivateMsg;

    @BindView(R.id.webView_group_res_open)
    WebView webViewGroupResOpen;

    @BindView(R.id.nohistorylayout)
    LinearLayout webPageErrorLayout;

    @BindView(R.id.textview_user_webView)
    TextView textviewUserWebView;

    @BindView(R.id.imageView_avatar_webView)
    ImageView imageViewAvatarWebView;

    @BindView(R.id.back_webView)
    ImageView backWebView;

    @BindView(R.id.lltNotification)
    LinearLayout lltNotification;

    @BindView(R.id.notification_count)
    TextView notificationCount;

    @BindView(R.id.frameLayout_notification)
    FrameLayout frameLayoutNotification;

    @BindView(R.id.textview_header_back)
    TextView textviewHeaderBack;

    @BindView(R.id.shimmerLoadingLayout)
    ShimmerFrameLayout shimmerLoadingLayout;


    @BindView(R.id.swipeToRefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    //bottomsheet web view
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the image picker's result
     * from the PDF picker's by these values.
     */
    public static final int LOAD_IAMGE_FROM_GALLERY = 4;
    public static final int LOAD_PDF_FILE = 5;


    /**
     * Compared with the decoded bitmap's getByteCount, not with the file's size on disk. 100 *
     * 1024 * 1024 is 104,857,600 bytes; a 4000 × 3000 bitmap at 4 bytes per pixel is 48,000,000
     * bytes and passes.
     */
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;   //100 MB
    /**
     * Holds only the page most recently fetched: it is cleared on each successful parse and handed
     * to a freshly created adapter.
     */
    private final List<GroupPost> postDataList = new ArrayList<>();
    private final List<GroupPost> postDataListMain = new ArrayList<>();

    private StudyGroupDetailsAdapter adapter;
    /**
     * Group fields seeded from intent extras in init and overwritten from the server response in
     * getGroupDetailsById; shareGroupItem and the settings screen intent read their current
     * values.
     */
    private String groupId = "";
    private String groupName = "";
    private String privacyType = "";
    private String groupVisibility = "";
    private String userType = "";
    private String coverImage = "";
    /**
     * Set to the multipart part names ("postImage.jpg" or "sample.pdf") after the matching upload
     * task reports success.
     */
    private String postImage = "";
    private String postFile = "";
    /**
     * Id of the post most recently created or edited. Both upload tasks send it as the "postId"
     * part, so it must be set by createPost or editGroupPost before an attachment upload starts.
     */
    private String postId = "";
    /**
     * Id of the post open in edit mode, set by editPost and passed to editGroupPost when the edit
     * is sent.
     */
    private String postIdEdit = "";
    /**
     * Works as a hidden argument to getPostComments: commentPost and replayToComment assign it
     * immediately before calling that method.
     */
    private String postIdComment = "";
    private String groupColorCode = "";
    private String userStatus = "";
    /**
     * Chooses the follow-up after a successful join: public groups reload details through
     * getGroupDetailsById, private ones poll checkJoinRequestStatus.
     */
    private boolean isPublicGroup = false;
    private boolean isAdmin = false;
    /**
     * Read from the "FROM_TAB" extra, defaulting to true, and copied onto every parsed GroupPost.
     */
    private boolean isFromMyGroupList = true;
    private boolean isEditPost = false;
    /**
     * True while the page strip is shown; a new post resets the feed to page 0 and clears this
     * flag before calling createPost.
     */
    private boolean isPaginationOn = false;
    private final boolean isGroupJoinRequestSentAlready = false;
    /**
     * Cleared when a page comes back empty. While false, reaching the bottom only shows "No more
     * Posts."; refresh, pagination and posting set it back to true.
     */
    private boolean isLoadMoreBook = true;
    /**
     * Gate for scroll-triggered loading: cleared when a next-page request starts and set again
     * once a page has been parsed, so reaching the bottom repeatedly while a request is pending
     * sends just one request.
     */
    private boolean isNexPostListLoaded = false;

    /**
     * Together with isPostFileAttached, at most one is true at a time, because each attach path
     * clears the other kind before picking.
     */
    private boolean isPostImageAttached = false;
    private boolean isPostFileAttached = false;
    private String fileName = "";
    private DownloadManager downloadManager;
    /**
     * Two candidate local copies of a post's file; if either already exists, downloadPostFile
     * opens it instead of downloading again.
     */
    private File fileZipped;
    private File fileUnzipped;
    /**
     * Loop condition of the download polling thread; it is written both by that thread and,
     * through updateProgress(100), on the UI thread.
     */
    private boolean downloading = false;
    private Thread progressThread;
    private long myDownloadReference;
    private Context mContext;
    private Animation animationShake;
    private BroadcastReceiver notificationReceiver;
    private BroadcastReceiver notificationDismissReceiver;
    /**
     * When false, the next successful getGroupDetailsById reloads the feed from page 0 and sets
     * this back to true; joinGroup and onResume clear it to force that reload.
     */
    private boolean isCheckUserExit = true;
    private boolean isFromDeepLink = false;
    private String deeplinkInvite = "";
    private List<CommentReply> replayList;

    /**
     * Bitmap picked from the gallery, kept so UpdatePostImage can compress it without decoding the
     * file again.
     */
    private Bitmap imageBitMap = null;
    /**
     * Glide signature for the cover URL, created once per activity instance (see
     * showGroupCoverImage).
     */
    private ObjectKey userImageGlideKey;
    /**
     * slideIn and sideUp are loaded in editPost; the edit-exit paths in onClick play sideUp.
     */
    private Animation slideIn;
    private Animation sideUp;
    private boolean isImageFullViewVisible = false;


    private List<Comments> commendList;
    private InternetConnectionChecker internetConnectionChecker;
    private Uri path;
    /**
     * Entire content of the picked PDF, held in memory until UpdatePostFile sends it.
     */
    private byte[] dataFile;
    private File attachmentOutputFile;
    private String attachmentPicturePath = "";
    private final String attachmentFilePath = "";
    /**
     * Zero-based page index of the feed; pagesList records each page number the first time that
     * page loads successfully.
     */
    private int loadPageNo = 0;
    private final List<Integer> pagesList = new ArrayList<>();

    //Exit Spinner
    private ExitSpinnerAdapter exitAdapter;

    /**
     * Maps groupColorCode to one of four bundled flat covers by substring match, so a code such as
     * "coverthree_blue" selects coverthree_flat, and a code matching none of the four falls back
     * to coverone_flat. The same resource serves as placeholder, and any exception from Glide is
     * only printed, leaving the previous cover in place.
     */
    private void checkGroupDefaultCoverImage() {
        try {
            if (groupColorCode.contains("coverone")) {

                RequestBuilder<Drawable> requestBuilder1 = Glide.with(this)
                        .load(R.drawable.coverone_flat)
                        .placeholder(R.drawable.coverone_flat);
                requestBuilder1.transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewCover);

            } else if (groupColorCode.contains("covertwo")) {

                RequestBuilder<Drawable> requestBuilder2 = Glide.with(this)
                        .load(R.drawable.covertwo_flat)
                        .placeholder(R.drawable.covertwo_flat);
                requestBuilder2.transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewCover);
            } else if (groupColorCode.contains("coverthree")) {

                RequestBuilder<Drawable> requestBuilder2 = Glide.with(this)
                        .load(R.drawable.coverthree_flat)
                        .placeholder(R.drawable.coverthree_flat);
                requestBuilder2.transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewCover);
            } else if (groupColorCode.contains("coverfour")) {
                RequestBuilder<Drawable> requestBuilder2 = Glide.with(this)
                        .load(R.drawable.coverfour_flat)
                        .placeholder(R.drawable.coverfour_flat);
                requestBuilder2.transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewCover);
            } else {

                RequestBuilder<Drawable> requestBuilder1 = Glide.with(this)
                        .load(R.drawable.coverone_flat)
                        .placeholder(R.drawable.coverone_flat);
                requestBuilder1.transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageViewCover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the current user already has a pending join request for groupId and
     * switches the header between a disabled "Requested" state and a "Request to Join" button.
     */
    private void checkJoinRequestStatus() {
        try {
            // The loader is made VISIBLE before show() because the failure and success callbacks
            // leave it GONE; the same pattern opens most server calls in this class.
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            if (isNetworkAvailable()) {
                groupApi.getJoinRequestStatus(groupId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String eMsg, int errorCode) {
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (errorCode == 401) {
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int code) {
                        try {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            if (jsonObject != null) {
                                // A status of "requested", in any letter case, means a join
                                // request is pending; a missing status or any other value falls to
                                // the else branch.
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("requested")) {
                                    layoutSettings.setVisibility(View.GONE);
                                    layoutReportGroup.setVisibility(View.INVISIBLE);
                                    layoutInviteGroup.setVisibility(View.GONE);
                                    layoutJoinGroup.setVisibility(View.VISIBLE);
                                    layoutExitReportSpinner.setVisibility(View.GONE);
                                    layoutPost.setVisibility(View.GONE);
                                    // Disabling both the button and its layout stops onClick from
                                    // firing joinGroup a second time while the request waits for
                                    // approval.
                                    buttonJoin.setText("Requested");
                                    imageViewJoin.setVisibility(View.GONE);
                                    buttonJoin.setEnabled(false);
                                    layoutJoinGroup.setEnabled(false);

                                    lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                    textViewAction.setText("Wait till approve.");
                                    // After 1.5 s the action overlay gives way to the
                                    // private-group layout, so the success animation can play
                                    // before the locked view appears.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            layoutAction.setVisibility(View.GONE);
                                            layoutPrivate.setVisibility(View.VISIBLE);
                                        }
                                    }, 1500);

                                } else {
                                    // No pending request: members-only controls stay hidden, the
                                    // join button offers "Request to Join", and the shimmer stops
                                    // because no feed will load for a non-member of a private
                                    // group.
                                    layoutSettings.setVisibility(View.GONE);
                                    layoutReportGroup.setVisibility(View.INVISIBLE);
                                    layoutInviteGroup.setVisibility(View.GONE);
                                    layoutJoinGroup.setVisibility(View.VISIBLE);
                                    layoutExitReportSpinner.setVisibility(View.GONE);
                                    layoutPost.setVisibility(View.GONE);
                                    buttonJoin.setText("Request to Join");
                                    imageViewJoin.setVisibility(View.VISIBLE);
                                    shimmerLoadingLayout.stopShimmer();
                                    shimmerLoadingLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a text post in groupId. On success it stores the new postId and then either reloads
     * the feed from page 0 or, when an image or PDF is attached, starts the upload task that
     * attaches the file to that post.
     */
    private void createPost(String postText) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            groupApi.createGroupPost(groupId, postText, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    groupLoaderDetails.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                GroupPostRef groupPostRef = new GroupPostRef();
                                groupPostRef.setGroupId(jsonObject.optString("groupId"));
                                groupPostRef.setPostId(jsonObject.optString("postId"));
                                // Must be stored before the upload tasks run, because they read
                                // this field to link the file to the post just created.
                                postId = jsonObject.optString("postId");
                                editTextPost.setText("");
                                WonderPublishApplication.sharedPostLink = "";
                                hideKeyboard(StudyGroupDetailsActivity.this);
                                // Three outcomes: text only, image attached, or file attached.
                                // Since the attach paths keep at most one flag true, at most one
                                // upload starts.
                                if (!isPostImageAttached && !isPostFileAttached) {
                                    // A text-only post restarts the feed at page 0, clearing the
                                    // page history so the new post appears on the first page.
                                    loadPageNo = 0;
                                    postDataListMain.clear();
                                    pagesList.clear();
                                    editTextPost.clearFocus();
                                    layoutAttachPostOpt.setVisibility(View.GONE);
                                    getGroupPostsDetailsList();
                                } else if (isPostImageAttached) {
                                    // The task reads imageBitMap, attachmentOutputFile and postId
                                    // rather than the attachment flag, so clearing the flag and
                                    // the attach UI right after starting the task does not affect
                                    // the upload.
                                    uploadPostWithImage();
                                    isPostImageAttached = false;
                                    imageViewAttachClear.setVisibility(View.GONE);
                                    imageViewAttached.setVisibility(View.GONE);
                                    imageViewAttach.setVisibility(View.VISIBLE);
                                    buttonAttachImage.setText("Attach a Image");
                                    layoutAttachPostOpt.setVisibility(View.GONE);
                                } else if (isPostFileAttached) {
                                    uploadPostWithFile();
                                    isPostFileAttached = false;
                                    imageViewFileAttachClear.setVisibility(View.GONE);
                                    imageViewFileAttached.setVisibility(View.GONE);
                                    imageViewAttachFile.setVisibility(View.VISIBLE);
                                    buttonAttachFile.setText("Upload a File");
                                    layoutAttachPostOpt.setVisibility(View.GONE);
                                }
                            } else {
                                // Reached when status is missing or anything other than "success";
                                // the loader is left as it was.
                                customSnackBar.show("You are Fail.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a file, or a directory together with its contents, finishing with file itself, since
     * File.delete() succeeds on a directory only once it is empty. listFiles() returns null for an
     * unreadable directory, which would throw in the loop.
     */
    private void deleteChildRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                child.delete();
                deleteChildRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Sends edited text for postId. Unlike createPost, a text-only edit reloads the current
     * loadPageNo without resetting the page history, and an attached file is uploaded against the
     * returned postId.
     */
    private void editGroupPost(String editText, String postId) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            groupApi.editGroupPost(groupId, editText, postId, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    groupLoaderDetails.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                GroupPostRef groupPostRef = new GroupPostRef();
                                groupPostRef.setGroupId(jsonObject.optString("groupId"));
                                groupPostRef.setPostId(jsonObject.optString("postId"));
                                // Qualified with the activity because the method parameter named
                                // postId shadows the field the upload tasks read.
                                StudyGroupDetailsActivity.this.postId = jsonObject.optString("postId");
                                editTextPost.setText("");
                                WonderPublishApplication.sharedPostLink = "";
                                // Leaves edit mode, so the next tap on a post button creates a new
                                // post instead of editing postIdEdit.
                                isEditPost = false;
                                hideKeyboard(StudyGroupDetailsActivity.this);
                                if (!isPostImageAttached && !isPostFileAttached) {
                                    getGroupPostsDetailsList();
                                } else if (isPostImageAttached) {
                                    uploadPostWithImage();
                                } else if (isPostFileAttached) {
                                    uploadPostWithFile();
                                }
                            } else {
                                customSnackBar.show("You are Fail.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the server to remove the current user from groupId and, depending on the response
     * status, closes this screen through onBackPressed.
     */
    private void exitFromGroup() {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            if (isNetworkAvailable()) {
                groupApi.exitGroup(groupId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String eMsg, int errorCode) {
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (errorCode == 401) {
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int code) {
                        try {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            if (jsonObject != null) {
                                if (jsonObject.has("status") && !jsonObject.optString("status").equalsIgnoreCase("success")) {
                                    // Setting the shared isUpdating flag makes onBackPressed take
                                    // its RESULT_OK branch, which passes GROUP_ID back to the
                                    // screen that opened this one.
                                    WonderPublishApplication.isUpdating = true;
                                    onBackPressed();
                                }
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a byte count given as a numeric string, using binary units and at most two decimals.
     * Thresholds are strict: "1024" gives "1024 B", "1536" gives "1.5 KB", and "3670016" gives
     * "3.5 MB". A non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    private String fileSize(String size) {
        String hrSize;

        double b = Double.valueOf(size);

        DecimalFormat dec = new DecimalFormat("#.##");

        if (b > 1024 * 1024) {
            hrSize = String.valueOf(dec.format(b / (1024 * 1024))
                    + " MB");
        } else if (b > 1024) {
            hrSize = String.valueOf(dec.format(b / 1024)
                    + " KB");
        } else {
            hrSize = String.valueOf(dec.format(b) + " B");
        }

        return hrSize;

    }

    /**
     * Free bytes on the volume holding the app's external files directory, as available blocks
     * times block size; 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
     * getExternalFilesDir returns null when shared storage is unavailable, and path.getPath() then
     * throws into downloadPostFile's catch.
     */
    private long getAvailableInternalMemorySize() {
        // Get the app's external files directory
        File path = getExternalFilesDir(null);

        // Create a StatFs object with the given path
        StatFs stat = new StatFs(path.getPath());

        // Get the block size and available blocks
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        // Calculate and return the available memory size
        return availableBlocks * blockSize;
    }

    /**
     * Fetches the group record and rebuilds the header from it. Membership ("userExist"), admin
     * rights and whether the screen was opened from a deep link choose which controls show; only
     * some branches also load the feed.
     */
    private void getGroupDetailsById() {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            if (isNetworkAvailable()) {
                GroupApi groupApi = new GroupApi();
                groupApi.getGroupDetailsById(groupId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String eMsg, int errorCode) {
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (errorCode == 401) {
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int code) {
                        try {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            if (jsonObject != null) {
                                // Server values replace every group field seeded from the intent,
                                // so a deep link carrying only a group id ends up with the full
                                // record.
                                groupId = jsonObject.optString("id");
                                groupName = jsonObject.optString("groupName");
                                privacyType = jsonObject.optString("privacyType");
                                coverImage = jsonObject.optString("image");
                                userType = jsonObject.optString("userType");
                                groupVisibility = jsonObject.optString("visibility");
                                userStatus = jsonObject.optString("userExist");
                                groupColorCode = jsonObject.optString("colorCode");
                                isFromMyGroupList = getIntent().getBooleanExtra("FROM_TAB", true);
                                // Admin rights come from userType alone, compared without regard
                                // to case, so "Admin" and "ADMIN" both count.
                                isAdmin = !userType.isEmpty() && userType.equalsIgnoreCase("admin");
                                // The private notice is toggled only when its current visibility
                                // disagrees with privacyType, leaving it untouched otherwise.
                                if (privacyType.equalsIgnoreCase("public") && textViewPrivateMsg.getVisibility() == View.VISIBLE) {
                                    textViewPrivateMsg.setVisibility(View.GONE);
                                } else if (!privacyType.equalsIgnoreCase("public") && (textViewPrivateMsg.getVisibility() != View.VISIBLE)) {
                                    textViewPrivateMsg.setVisibility(View.VISIBLE);
                                }
                                textviewGroupNameHeader.setText(groupName);
                                // Cover precedence: uploaded image first, then color code, then
                                // the bundled default. The literal string "null" counts as absent,
                                // as JSON optString can return it for a null value.
                                if (coverImage != null && !coverImage.equalsIgnoreCase("null") && !coverImage.isEmpty()) {
                                    imageViewCoverGreen.setVisibility(View.GONE);
                                    showGroupCoverImage();
                                } else if (groupColorCode != null && !groupColorCode.equalsIgnoreCase("null") && !groupColorCode.isEmpty()) {
                                    imageViewCoverGreen.setVisibility(View.GONE);
                                    checkGroupDefaultCoverImage();
                                } else {
                                    imageViewCoverGreen.setVisibility(View.GONE);

                                    RequestBuilder<Drawable> requestBuilder = Glide.with(StudyGroupDetailsActivity.this)
                                            .load(R.drawable.coverone_flat)
                                            .placeholder(R.drawable.coverone_flat)
                                            .error(R.drawable.coverone_flat)
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                                    requestBuilder.into(imageViewCover);
                                }

                                // Deep link to a non-public group. The private notice and layout
                                // stay visible until posts load, because getGroupPostsDetailsList
                                // hides layoutPrivate only after it parses a non-empty page.
                                if (isFromDeepLink && !privacyType.equalsIgnoreCase("public")) {
                                    isPublicGroup = false;
                                    isCheckUserExit = true;
                                    textViewPrivateMsg.setVisibility(View.VISIBLE);
                                    layoutPrivate.setVisibility(View.VISIBLE);
                                    shimmerLoadingLayout.stopShimmer();
                                    shimmerLoadingLayout.setVisibility(View.GONE);
                                    // The deep-link flag is cleared so a later call, from onResume
                                    // or joinGroup, takes the ordinary membership branches.
                                    isFromDeepLink = false;
                                    textViewPrivateMsg.setVisibility(View.VISIBLE);
                                    layoutPrivate.setVisibility(View.VISIBLE);
                                    if ((userStatus.equalsIgnoreCase("yes"))) {
                                        //user is already a member of the group
                                        if (isAdmin) {
                                            layoutSettings.setVisibility(View.VISIBLE);
                                            layoutReportGroup.setVisibility(View.INVISIBLE);
                                            layoutInviteGroup.setVisibility(View.VISIBLE);
                                            layoutJoinGroup.setVisibility(View.VISIBLE);
                                            layoutExitReportSpinner.setVisibility(View.GONE);
                                            layoutPost.setVisibility(View.VISIBLE);
                                            // Admins see a disabled "You're Admin" badge in place
                                            // of join or exit, plus the settings entry.
                                            buttonJoin.setText("You're Admin");
                                            buttonJoin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                            layoutJoinGroup.setBackgroundResource(R.drawable.shadow_curved_layout_primeary_bg);
                                            imageViewJoin.setVisibility(View.GONE);
                                            buttonJoin.setEnabled(false);
                                            layoutJoinGroup.setEnabled(false);

                                        } else {
                                            layoutSettings.setVisibility(View.GONE);
                                            layoutReportGroup.setVisibility(View.INVISIBLE);
                                            layoutInviteGroup.setVisibility(View.VISIBLE);
                                            layoutJoinGroup.setVisibility(View.VISIBLE);
                                            layoutPost.setVisibility(View.VISIBLE);
                                            // Non-admin members get the exit/report spinner;
                                            // layoutJoinGroup is shown and then hidden, so only
                                            // the spinner remains.
                                            buttonJoin.setText("Exit Group");
                                            layoutJoinGroup.setVisibility(View.GONE);
                                            layoutExitReportSpinner.setVisibility(View.VISIBLE);
                                            imageViewJoin.setVisibility(View.GONE);
                                        }
                                        // Members of a private group reached by deep link get
                                        // their feed loaded from page 0 here.
                                        loadPageNo = 0;
                                        pagesList.clear();
                                        getGroupPostsDetailsList();
                                    } else {
                                        layoutSettings.setVisibility(View.GONE);
                                        layoutReportGroup.setVisibility(View.INVISIBLE);
                                        layoutInviteGroup.setVisibility(View.GONE);
                                        layoutJoinGroup.setVisibility(View.VISIBLE);
                                        layoutExitReportSpinner.setVisibility(View.GONE);
                                        layoutPost.setVisibility(View.GONE);
                                        buttonJoin.setText("Request to Join");
                                        imageViewJoin.setVisibility(View.VISIBLE);
                                        shimmerLoadingLayout.stopShimmer();
                                        shimmerLoadingLayout.setVisibility(View.GONE);
                                        // A non-member of a private group reached by deep link
                                        // sees no feed; checkJoinRequestStatus then decides
                                        // between "Requested" and "Request to Join".
                                        checkJoinRequestStatus();
                                    }
                                } else if (isFromDeepLink && privacyType.equalsIgnoreCase("public")) {
                                    // Deep link to a public group: the feed loads from page 0
                                    // whether or not the user is a member, and non-members get
                                    // "Join Group".
                                    isPublicGroup = true;
                                    isCheckUserExit = true;
                                    textViewPrivateMsg.setVisibility(View.GONE);
                                    layoutPrivate.setVisibility(View.GONE);
                                    if ((userStatus.equalsIgnoreCase("yes"))) {
                                        //user is already a member of the group
                                        if (isAdmin) {
                                            layoutSettings.setVisibility(View.VISIBLE);
                                            layoutReportGroup.setVisibility(View.INVISIBLE);
                                            layoutInviteGroup.setVisibility(View.VISIBLE);
                                            layoutJoinGroup.setVisibility(View.VISIBLE);
                                            layoutExitReportSpinner.setVisibility(View.GONE);
                                            layoutPost.setVisibility(View.VISIBLE);
                                            buttonJoin.setText("You're Admin");
                                            buttonJoin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                            layoutJoinGroup.setBackgroundResource(R.drawable.shadow_curved_layout_primeary_bg);
                                            imageViewJoin.setVisibility(View.GONE);
                                            buttonJoin.setEnabled(false);
                                            layoutJoinGroup.setEnabled(false);

                                        } else {
                                            layoutSettings.setVisibility(View.GONE);
                                            layoutReportGroup.setVisibility(View.INVISIBLE);
                                            layoutInviteGroup.setVisibility(View.VISIBLE);
                                            layoutJoinGroup.setVisibility(View.VISIBLE);
                                            layoutPost.setVisibility(View.VISIBLE);
                                            buttonJoin.setText("Exit Group");
                                            layoutJoinGroup.setVisibility(View.GONE);
                                            layoutExitReportSpinner.setVisibility(View.VISIBLE);
                                            imageViewJoin.setVisibility(View.GONE);
                                        }

                                    } else {
                                        layoutSettings.setVisibility(View.GONE);
                                        layoutReportGroup.setVisibility(View.INVISIBLE);
                                        layoutInviteGroup.setVisibility(View.GONE);
                                        layoutJoinGroup.setVisibility(View.VISIBLE);
                                        layoutExitReportSpinner.setVisibility(View.GONE);
                                        layoutPost.setVisibility(View.GONE);
                                        buttonJoin.setText("Join Group");
                                        imageViewJoin.setVisibility(View.VISIBLE);
                                    }
                                    loadPageNo = 0;
                                    pagesList.clear();
                                    getGroupPostsDetailsList();

                                } else if ((userStatus.equalsIgnoreCase("yes"))) {
                                    //user is already a member of the group
                                    if (isAdmin) {
                                        layoutSettings.setVisibility(View.VISIBLE);
                                        layoutReportGroup.setVisibility(View.INVISIBLE);
                                        layoutInviteGroup.setVisibility(View.VISIBLE);
                                        layoutJoinGroup.setVisibility(View.VISIBLE);
                                        layoutExitReportSpinner.setVisibility(View.GONE);
                                        layoutPost.setVisibility(View.VISIBLE);
                                        buttonJoin.setText("You're Admin");
                                        buttonJoin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                        layoutJoinGroup.setBackgroundResource(R.drawable.shadow_curved_layout_primeary_bg);
                                        imageViewJoin.setVisibility(View.GONE);
                                        buttonJoin.setEnabled(false);
                                        layoutJoinGroup.setEnabled(false);
                                    } else {
                                        layoutSettings.setVisibility(View.GONE);
                                        layoutReportGroup.setVisibility(View.INVISIBLE);
                                        layoutInviteGroup.setVisibility(View.VISIBLE);
                                        layoutJoinGroup.setVisibility(View.VISIBLE);
                                        layoutPost.setVisibility(View.VISIBLE);
                                        buttonJoin.setText("Exit Group");
                                        layoutJoinGroup.setVisibility(View.GONE);
                                        layoutExitReportSpinner.setVisibility(View.VISIBLE);
                                        imageViewJoin.setVisibility(View.GONE);
                                    }
                                } else {
                                    layoutSettings.setVisibility(View.GONE);
                                    layoutReportGroup.setVisibility(View.INVISIBLE);
                                    layoutInviteGroup.setVisibility(View.GONE);
                                    layoutJoinGroup.setVisibility(View.VISIBLE);
                                    layoutExitReportSpinner.setVisibility(View.GONE);
                                    layoutPost.setVisibility(View.GONE);
                                    buttonJoin.setText("Join Group");
                                    imageViewJoin.setVisibility(View.VISIBLE);
                                }

                                // Set false by joinGroup and onResume to request a page-0 feed
                                // reload once fresh details have arrived; the flag is restored so
                                // later calls skip this reload.
                                if (!isCheckUserExit) {
                                    isCheckUserExit = true;
                                    loadPageNo = 0;
                                    pagesList.clear();
                                    getGroupPostsDetailsList();
                                }
                            } else {
                                // A null body leaves every field and control unchanged and only
                                // shows a message.
                                customSnackBar.show("Not able to get group information, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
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
     * Fetches page loadPageNo of groupId's posts, maps the JSON into GroupPost objects with nested
     * Comments and CommentReply lists, replaces the adapter with that page, and updates the page
     * strip. An empty page either shows the empty state (page 0) or steps loadPageNo back.
     */
    private void getGroupPostsDetailsList() {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            // The page index goes to the server as a string; which posts a page holds is decided
            // server-side.
            groupApi.getGroupPosts(groupId, String.valueOf(loadPageNo), new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    // On failure every loading indicator is cleared and the empty-post layout
                    // replaces the list, whatever page was requested.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    groupLoaderDetails.setVisibility(View.GONE);
                    recyclerViewGroupsDetails.setVisibility(View.GONE);
                    layoutEmptyPost.setVisibility(View.VISIBLE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        groupLoaderDetails.hide();
                        groupLoaderDetails.setVisibility(View.GONE);
                        shimmerLoadingLayout.stopShimmer();
                        shimmerLoadingLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // The literal string "[]" is treated like a missing key and routed to
                            // the empty-page branch.
                            if (jsonObject.has("groupPostDetails") && !jsonObject.optString("groupPostDetails").equalsIgnoreCase("[]")) {
                                layoutEmptyPost.setVisibility(View.GONE);
                                JSONArray jsonArray = ServerResponseProcessingEngine.getJsonArray(jsonObject, "groupPostDetails");
                                if (jsonArray != null) {
                                    // Cleared before filling, so the adapter receives only this
                                    // page's posts.
                                    postDataList.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject groupJsonObj = jsonArray.getJSONObject(i);
                                        GroupPost groupPost = new GroupPost();
                                        groupPost.setId(groupJsonObj.optInt("id"));
                                        groupPost.setDescription(groupJsonObj.optString("description"));
                                        groupPost.setCreatedBy(groupJsonObj.optString("createdBy"));
                                        groupPost.setDateCreated(groupJsonObj.optString("dateCreated"));
                                        groupPost.setPostImage(groupJsonObj.optString("postImage"));
                                        groupPost.setFileName(groupJsonObj.optString("fileName"));
                                        groupPost.setFilePath(groupJsonObj.optString("filePath"));
                                        groupPost.setName(groupJsonObj.optString("name"));
                                        groupPost.setUserId(groupJsonObj.optInt("userId"));
                                        groupPost.setProfilepic(groupJsonObj.optString("profilepic"));
                                        groupPost.setUsername(groupJsonObj.optString("username"));
                                        groupPost.setUserType(groupJsonObj.optString("userType"));

                                        // Each post's "comments" array becomes a list of Comments,
                                        // each with its "repliedDetailsByCommentsId" replies
                                        // nested inside.
                                        JSONArray jsonArrayCommentDetails = ServerResponseProcessingEngine.getJsonArray(groupJsonObj, "comments");
                                        if (jsonArrayCommentDetails != null && !jsonArrayCommentDetails.equals("[]")) {
                                            commendList = new ArrayList<>();
                                            for (int x = 0; x < jsonArrayCommentDetails.length(); x++) {
                                                JSONObject comJsonObj = jsonArrayCommentDetails.getJSONObject(x);
                                                Comments comments = new Comments();
                                                comments.setId(comJsonObj.getInt("id"));
                                                comments.setDateCreated(comJsonObj.optString("dateCreated"));
                                                comments.setCreatedBy(comJsonObj.optString("createdBy"));
                                                comments.setDescription(comJsonObj.optString("description"));
                                                comments.setName(comJsonObj.optString("name"));
                                                comments.setUserId(comJsonObj.optInt("userId"));
                                                comments.setProfilepic(comJsonObj.optString("profilepic"));
                                                comments.setUsername(comJsonObj.optString("username"));

                                                JSONArray jsonArrayRepliedCommentDetails = ServerResponseProcessingEngine.getJsonArray(comJsonObj, "repliedDetailsByCommentsId");
                                                if (jsonArrayRepliedCommentDetails != null && !jsonArrayRepliedCommentDetails.equals("[]")) {
                                                    replayList = new ArrayList<>();
                                                    for (int y = 0; y < jsonArrayRepliedCommentDetails.length(); y++) {
                                                        JSONObject repalyJsonObj = jsonArrayRepliedCommentDetails.getJSONObject(y);
                                                        CommentReply commentReply = new CommentReply();
                                                        commentReply.setId(repalyJsonObj.getInt("id"));
                                                        commentReply.setDateCreated(repalyJsonObj.optString("dateCreated"));
                                                        commentReply.setCreatedBy(repalyJsonObj.optString("createdBy"));
                                                        commentReply.setDescription(repalyJsonObj.optString("description"));
                                                        commentReply.setName(repalyJsonObj.optString("name"));
                                                        commentReply.setUserId(repalyJsonObj.optInt("userId"));
                                                        commentReply.setProfilepic(repalyJsonObj.optString("profilepic"));
                                                        commentReply.setUsername(repalyJsonObj.optString("username"));
                                                        // Replies carry no post id of their own in this
                                                        // mapping; it is copied from the enclosing post's
                                                        // "id".
                                                        commentReply.setPostId(groupJsonObj.optInt("id"));
                                                        replayList.add(commentReply);
                                                    }
                                                }
                                                comments.setRepliedDetailsByCommentsId(replayList);
                                                comments.setRepliedCount(comJsonObj.optString("repliedCount"));
                                                comments.setPostId(groupJsonObj.optInt("id"));
                                                // Records the post's index within the current page,
                                                // which the adapter uses to tell which row a comment
                                                // belongs to.
                                                comments.setAdapterPosition(i);
                                                commendList.add(comments);
                                            }
                                        }
                                        groupPost.setComments(commendList);
                                        groupPost.setCommentsCount(groupJsonObj.optInt("commentsCount"));
                                        groupPost.setPostLikesCount(groupJsonObj.optInt("postLikesCount"));
                                        groupPost.setLikedPost(groupJsonObj.optString("likedPost"));
                                        groupPost.setFromMyGroupList(isFromMyGroupList);
                                        postDataList.add(groupPost);
                                    }
                                    layoutPrivate.setVisibility(View.GONE);
                                    recyclerViewGroupsDetails.setVisibility(View.VISIBLE);
                                    // Re-arms the scroll listener, which ignores bottom-of-list
                                    // events while this is false.
                                    isNexPostListLoaded = true;
                                    // A new adapter is built for each page, so the list shows one
                                    // page at a time rather than appending pages.
                                    setPostDateToAdapter(postDataList);

                                    //Pagination
                                    if (!pagesList.contains(loadPageNo)) {
                                        pagesList.add(loadPageNo);
                                    }
                                    if (pagesList.size() > 1) {
                                        layoutPagenation.setVisibility(View.VISIBLE);
                                        isPaginationOn = true;
                                        setPostPageToAdapter(pagesList, loadPageNo);
                                    } else if (pagesList.size() == 1) {
                                        layoutPagenation.setVisibility(View.GONE);
                                        isPaginationOn = false;
                                    } else {
                                        layoutPagenation.setVisibility(View.GONE);
                                        isPaginationOn = false;
                                    }
                                }

                            } else {
                                // An empty first page shows the empty state and stops further
                                // scroll loading.
                                if (loadPageNo == 0) {
                                    isLoadMoreBook = false;
                                    recyclerViewGroupsDetails.setVisibility(View.GONE);
                                    layoutEmptyPost.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty later page undoes the increment made by the scroll
                                    // listener: a request for page 3 that returns nothing sets
                                    // loadPageNo back to 2, and isLoadMoreBook stops further
                                    // requests.
                                    loadPageNo = loadPageNo - 1;
                                    isLoadMoreBook = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error is handled like a request failure: indicators cleared and
                        // the empty layout shown, even if some posts were already parsed.
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        groupLoaderDetails.setVisibility(View.GONE);
                        recyclerViewGroupsDetails.setVisibility(View.GONE);
                        layoutEmptyPost.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reloads the comments of post postIdComment and pushes them into the row at adapterPosition,
     * scrolling there. Callers must set postIdComment first, as commentPost and replayToComment
     * do.
     */
    private void getPostComments(int adapterPosition) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            if (isNetworkAvailable()) {
                groupApi.getPostComments(postIdComment, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String eMsg, int errorCode) {
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (errorCode == 401) {
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int code) {
                        try {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            if (jsonObject != null && jsonObject.has("commentsList") && !jsonObject.optString("commentsList").equalsIgnoreCase("[]")) {
                                JSONArray jsonArrayCommentDetails = ServerResponseProcessingEngine.getJsonArray(jsonObject, "commentsList");
                                if (jsonArrayCommentDetails != null && !jsonArrayCommentDetails.equals("[]")) {
                                    commendList = new ArrayList<>();
                                    for (int x = 0; x < jsonArrayCommentDetails.length(); x++) {
                                        JSONObject comJsonObj = jsonArrayCommentDetails.getJSONObject(x);
                                        Comments comments = new Comments();
                                        comments.setId(comJsonObj.getInt("id"));
                                        comments.setDateCreated(comJsonObj.optString("dateCreated"));
                                        comments.setCreatedBy(comJsonObj.optString("createdBy"));
                                        comments.setDescription(comJsonObj.optString("description"));
                                        comments.setName(comJsonObj.optString("name"));
                                        comments.setUserId(comJsonObj.optInt("userId"));
                                        comments.setProfilepic(comJsonObj.optString("profilepic"));
                                        comments.setUsername(comJsonObj.optString("username"));

                                        JSONArray jsonArrayRepliedCommentDetails = ServerResponseProcessingEngine.getJsonArray(comJsonObj, "repliedDetailsByCommentsId");
                                        if (jsonArrayRepliedCommentDetails != null && !jsonArrayRepliedCommentDetails.equals("[]")) {
                                            replayList = new ArrayList<>();
                                            for (int y = 0; y < jsonArrayRepliedCommentDetails.length(); y++) {
                                                JSONObject repalyJsonObj = jsonArrayRepliedCommentDetails.getJSONObject(y);
                                                CommentReply commentReply = new CommentReply();
                                                commentReply.setId(repalyJsonObj.getInt("id"));
                                                commentReply.setDateCreated(repalyJsonObj.optString("dateCreated"));
                                                commentReply.setCreatedBy(repalyJsonObj.optString("createdBy"));
                                                commentReply.setDescription(repalyJsonObj.optString("description"));
                                                commentReply.setName(repalyJsonObj.optString("name"));
                                                commentReply.setUserId(repalyJsonObj.optInt("userId"));
                                                commentReply.setProfilepic(repalyJsonObj.optString("profilepic"));
                                                commentReply.setUsername(repalyJsonObj.optString("username"));
                                                // postIdComment comes from String.valueOf of an
                                                // Integer in the callers shown, so Integer.valueOf
                                                // parses it back without error.
                                                commentReply.setPostId(Integer.valueOf(postIdComment));
                                                replayList.add(commentReply);
                                            }
                                        }

                                        comments.setRepliedDetailsByCommentsId(replayList);
                                        comments.setRepliedCount(comJsonObj.optString("repliedCount"));
                                        comments.setPostId(Integer.valueOf(postIdComment));
                                        comments.setAdapterPosition(adapterPosition);
                                        commendList.add(comments);
                                    }
                                }
                                // The adapter may not exist yet if no page has loaded; one is
                                // created so updateCommentsList has a target, though it is not
                                // attached to the list here.
                                if (adapter == null) {
                                    adapter = new StudyGroupDetailsAdapter(StudyGroupDetailsActivity.this);

                                }
                                // Only the comments of one row are replaced, which keeps the rest
                                // of the page as it is.
                                adapter.updateCommentsList(commendList, adapterPosition);
                                recyclerViewGroupsDetails.smoothScrollToPosition(adapterPosition);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the downloaded file with an ACTION_VIEW intent through a FileProvider URI, choosing
     * the MIME type from the file name's extension.
     */
    private void handleDownloadComplete() {
        try {
            groupLoaderDetails.hide();
            groupLoaderDetails.setVisibility(View.GONE);
            MimeTypeMap map = MimeTypeMap.getSingleton();
            // The extension comes from the stored name: "57_notes.pdf" gives "pdf", which
            // MimeTypeMap maps to "application/pdf". An unknown extension gives a null type.
            String ext = MimeTypeMap.getFileExtensionFromUrl(fileUnzipped.getName());
            String type = map.getMimeTypeFromExtension(ext);
            Intent intent1 = new Intent();
            intent1.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(getExternalFilesDir(null) + "/.BooksMojo/" + fileName);
            // The authority is the package name plus ".provider" and has to match a FileProvider
            // declared for the app, or getUriForFile throws into this method's catch.
            Uri uri = FileProvider.getUriForFile(StudyGroupDetailsActivity.this, getApplicationContext().getPackageName() + ".provider", file);
            intent1.setDataAndType(uri, type);
            // The viewer app gets temporary read access to this one URI; without the flag it
            // cannot open the app-private file.
            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans up after a download that failed or that the polling thread classed as unavailable,
     * then shows an indefinite snackbar the user must dismiss.
     */
    private void handleFailedDownload(final boolean isFileNotAvailable) {
        try {
            groupLoaderDetails.hide();
            groupLoaderDetails.setVisibility(View.GONE);
            // Targets a file of the same name in the public Downloads directory and deletes it
            // only if it exists.
            final File fileToBeRemoved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + "/" + fileZipped.getName());
            // Remove any partially downloaded file
            if (fileToBeRemoved.exists()) deleteChildRecursive(fileToBeRemoved);
            // Called from the polling thread's runOnUiThread, but it posts to the UI thread itself
            // as well, so the snackbar code runs on the main thread whichever thread calls it.
            runOnUiThread(() -> {
                String msg = "Download failed, please check your connection";
                if (isFileNotAvailable) {
                    msg = "This file is not available.";
                }
                customSnackBar.showWithAction(msg, "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the soft keyboard for activity. When nothing has focus a throwaway View stands in, so
     * the call still has a view to take a window token from instead of failing on null.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time setup, run from onCreate after views are bound: receivers, list layouts, group
     * state from intent extras, listeners, and the first details or posts request according to
     * deep-link, privacy, admin and entry-point flags. Any exception aborts the remaining steps
     * and is only printed.
     */
    private void init() {
        try {
            //Register
            registerNotificationReceivers();
            //animation
            animationShake = AnimationUtils.loadAnimation(this, R.anim.shake);

            //instances
            internetConnectionChecker = new InternetConnectionChecker();

            //shimmer show
            shimmerLoadingLayout.setVisibility(View.VISIBLE);
            shimmerLoadingLayout.startShimmer();

            //Posts RecyclerView
            recyclerViewGroupsDetails.setLayoutManager(new LinearLayoutManager(StudyGroupDetailsActivity.this));
            // Rows vary in height, with comments and images, so the list is not declared
            // fixed-size.
            recyclerViewGroupsDetails.setHasFixedSize(false);

            //Pages RecyclerView
            LinearLayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(StudyGroupDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false);
            // Page numbers scroll horizontally in the strip.
            recyclerViewPages.setLayoutManager(horizontalLayoutManager);

            //post data
            if (getIntent() != null) {
                // getStringExtra returns null for missing extras, and userType.isEmpty() on the
                // next lines then throws, which ends init at its catch.
                groupId = getIntent().getStringExtra("GROUP_ID");
                groupName = getIntent().getStringExtra("GROUP_NAME");
                privacyType = getIntent().getStringExtra("GROUP_PRIVACY_TYPE");
                coverImage = getIntent().getStringExtra("COVER_IMAGE");
                userType = getIntent().getStringExtra("USER_TYPE");
                groupVisibility = getIntent().getStringExtra("GROUP_VISIBILITY_TYPE");
                groupColorCode = getIntent().getStringExtra("GROUP_COLOR_CODE");
                isFromMyGroupList = getIntent().getBooleanExtra("FROM_TAB", true);
                isAdmin = !userType.isEmpty() && userType.equalsIgnoreCase("admin");
                isFromDeepLink = getIntent().getBooleanExtra("IS_DEEP_LINK", false);
                textviewGroupNameHeader.setText(groupName);
                if (coverImage != null && !coverImage.equalsIgnoreCase("null") && !coverImage.isEmpty()) {
                    imageViewCoverGreen.setVisibility(View.GONE);
                    showGroupCoverImage();
                } else if (groupColorCode != null && !groupColorCode.equalsIgnoreCase("null") && !groupColorCode.isEmpty()) {
                    imageViewCoverGreen.setVisibility(View.GONE);
                    checkGroupDefaultCoverImage();
                } else {
                    imageViewCoverGreen.setVisibility(View.GONE);

                    RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                            .load(R.drawable.coverone_flat)
                            .placeholder(R.drawable.coverone_flat)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder.into(imageViewCover);
                }
            }

            // A link shared into the app beforehand is consumed once: the flag is cleared first,
            // and the text is prefilled into the post box only if java.net.URL accepts it.
            if (WonderPublishApplication.isPostLinkShared) {
                try {
                    WonderPublishApplication.isPostLinkShared = false;
                    Uri scannedActivationCode = Uri.parse(WonderPublishApplication.sharedPostLink);
                    // throws if the shared text is not a valid URL
                    new URL(WonderPublishApplication.sharedPostLink);
                    // The empty-string prefix turns the Uri into its string form.
                    editTextPost.setText("" + scannedActivationCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Watches the post box: past 40 characters the plain post button is swapped for the
            // shaped one, and clearing the text closes the keyboard and drops any shared link.
            editTextPost.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 40) {
                        buttonPost.setVisibility(View.INVISIBLE);
                        buttonPostShape.setVisibility(View.VISIBLE);
                    } else if (s.length() == 0) {
                        hideKeyboard(StudyGroupDetailsActivity.this);
                        editTextPost.clearFocus();
                        WonderPublishApplication.sharedPostLink = "";
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Pull-to-refresh restarts from page 0 with pagination and load-more reset, except
            // while a join request is pending, when it is cancelled with a message.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (!buttonJoin.getText().toString().equalsIgnoreCase("Requested")) {
                    loadPageNo = 0;
                    postDataListMain.clear();
                    pagesList.clear();
                    isLoadMoreBook = true;
                    getGroupPostsDetailsList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    customSnackBar.show("Your join request is in progress.", Snackbar.LENGTH_SHORT);
                }
            });

            // Deep links rely on getGroupDetailsById to decide membership and load posts; other
            // entries decide from the intent's privacy type first.
            if (isFromDeepLink) {
                getGroupDetailsById();
            } else {
                // Public groups from any entry point fetch fresh details before anything else.
                if (privacyType.equalsIgnoreCase("Public")) {
                    isPublicGroup = true;
                    isCheckUserExit = true;
                    textViewPrivateMsg.setVisibility(View.GONE);
                    layoutPrivate.setVisibility(View.GONE);
                    getGroupDetailsById();
                } else {
                    // Opened from the user's own group list, the user is treated as a member:
                    // invite and post controls show and details are refreshed.
                    if (isFromMyGroupList) {
                        layoutInviteGroup.setVisibility(View.VISIBLE);
                        layoutJoinGroup.setVisibility(View.GONE);
                        layoutPost.setVisibility(View.VISIBLE);
                        getGroupDetailsById();
                    } else {
                        // A private group opened from elsewhere shows the private notice and asks
                        // the server whether a join request is pending; no feed is loaded.
                        checkJoinRequestStatus();
                        isPublicGroup = false;
                        textViewPrivateMsg.setVisibility(View.VISIBLE);
                        layoutPrivate.setVisibility(View.VISIBLE);
                    }
                }
                // Admins get settings, invite and posting and always load the feed here,
                // overriding what the privacy branch set.
                if (isAdmin) {
                    layoutInviteGroup.setVisibility(View.VISIBLE);
                    layoutReportGroup.setVisibility(View.INVISIBLE);
                    layoutSettings.setVisibility(View.VISIBLE);
                    layoutJoinGroup.setVisibility(View.GONE);
                    layoutPost.setVisibility(View.VISIBLE);
                    layoutPrivate.setVisibility(View.GONE);
                    getGroupPostsDetailsList();
                } else {
                    layoutReportGroup.setVisibility(View.INVISIBLE);
                    layoutSettings.setVisibility(View.GONE);
                    // For non-admins the feed loads for public groups in either case, and for
                    // private groups only when opened from the user's own list.
                    if (isPublicGroup) {
                        if (isFromMyGroupList) {
                            layoutInviteGroup.setVisibility(View.VISIBLE);
                            layoutReportGroup.setVisibility(View.INVISIBLE);
                            layoutSettings.setVisibility(View.GONE);
                            layoutJoinGroup.setVisibility(View.GONE);
                            layoutPost.setVisibility(View.VISIBLE);
                            getGroupPostsDetailsList();
                        } else {
                            layoutJoinGroup.setVisibility(View.VISIBLE);
                            layoutExitReportSpinner.setVisibility(View.GONE);
                            layoutInviteGroup.setVisibility(View.VISIBLE);
                            textViewPrivateMsg.setVisibility(View.GONE);
                            layoutPost.setVisibility(View.GONE);
                            getGroupPostsDetailsList();
                        }
                    } else {
                        if (isFromMyGroupList) {
                            layoutInviteGroup.setVisibility(View.VISIBLE);
                            layoutReportGroup.setVisibility(View.INVISIBLE);
                            layoutSettings.setVisibility(View.GONE);
                            layoutJoinGroup.setVisibility(View.GONE);
                            layoutPost.setVisibility(View.VISIBLE);
                            getGroupPostsDetailsList();
                        } else {
                            // A non-member of a private group sees join and invite but no feed, so
                            // the shimmer is stopped here rather than by a feed load.
                            layoutJoinGroup.setVisibility(View.VISIBLE);
                            layoutExitReportSpinner.setVisibility(View.GONE);
                            layoutInviteGroup.setVisibility(View.VISIBLE);
                            textViewPrivateMsg.setVisibility(View.VISIBLE);
                            layoutPost.setVisibility(View.GONE);
                            shimmerLoadingLayout.stopShimmer();
                            shimmerLoadingLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Infinite scroll on the outer NestedScrollView, which holds the list.
            nestedScrollViewPost.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    try {
                        Log.println(Log.VERBOSE, "onScrollChange", "====================   " + scrollY + "   " +
                                (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())
                        );
                        // The bottom is reached when scrollY equals content height minus viewport
                        // height: content 3000 px in a 1800 px viewport hits bottom at scrollY
                        // 1200.
                        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                            if (isLoadMoreBook) {
                                // One request per bottom hit: the gate closes here and reopens
                                // only when a page parses, and loadPageNo advances before the
                                // request is built.
                                if (isNexPostListLoaded) {
                                    isNexPostListLoaded = false;
                                    loadPageNo = loadPageNo + 1;
                                    progressBar.setVisibility(View.VISIBLE);
                                    getGroupPostsDetailsList();
                                }
                            } else {
                                // With isLoadMoreBook false, reaching the bottom repeats this
                                // message instead of sending requests.
                                customSnackBar.show("No more Posts.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            //bottom sheets
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // Dragging snaps the sheet back to expanded, so it cannot be swiped shut;
            // onBackPressed and the close views in onClick collapse it.
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });

            /**
             * Exit Spinner
             */
            ArrayList<Integer> iconList = new ArrayList<>();
            // Icon order must match exitList below, since the adapter pairs them by position.
            iconList.add(R.drawable.ic_members);
            iconList.add(R.drawable.ic_report_group);
            iconList.add(R.drawable.ic_exit);

            // Position 0, "Member", acts as the resting label; positions 1 and 2 trigger
            // reportGroup and showExitAlert.
            List<String> exitList = Arrays.asList("Member", "Report Group", "Exit Group");
            exitAdapter = new ExitSpinnerAdapter(this, R.layout.item_spinner_group, exitList, iconList);
            spinnerExitReport.setAdapter(exitAdapter);
            // The listener is attached in a posted runnable, after the spinner is set up with its
            // adapter.
            spinnerExitReport.post(() -> {
                spinnerExitReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // Any item other than "Member" is restyled as the selected action,
                            // larger text and a white-tinted icon, and then dispatched by
                            // position.
                            if (adapterView.getItemAtPosition(i).toString() != null && !adapterView.getItemAtPosition(i).toString().equalsIgnoreCase("Member")) {
                                TextView textView = view.findViewById(R.id.spinner_item_title);
                                ImageView image = view.findViewById(R.id.spinner_item_icon);
                                textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                textView.setTextSize(14);
                                image.setVisibility(View.VISIBLE);
                                image.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.MULTIPLY);
                                switch (i) {
                                    case 1: {
                                        reportGroup();
                                    }
                                    break;
                                    case 2: {
                                        showExitAlert();
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            } else {
                                // "Member" is shown smaller and without its icon, as a plain
                                // label.
                                TextView textView = view.findViewById(R.id.spinner_item_title);
                                ImageView image = view.findViewById(R.id.spinner_item_icon);
                                textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                textView.setTextSize(12);
                                image.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a public group or sends a join request for a private one, then refreshes the header to
     * match the server's answer.
     */
    private void joinGroup() {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            if (isNetworkAvailable()) {
                groupApi.joinGroup(groupId, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String eMsg, int errorCode) {
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (errorCode == 401) {
                            customSnackBar.showError(errorCode);
                        } else if (errorCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int code) {
                        try {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            if (jsonObject != null) {
                                // "already present" means the user is already a member, so the
                                // header switches straight to the member menu.
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("already present")) {
                                    customSnackBar.show("You are already a member of this group.", Snackbar.LENGTH_SHORT);
                                    buttonJoin.setText("Exit Group");
                                    imageViewJoin.setVisibility(View.GONE);
                                    layoutJoinGroup.setVisibility(View.GONE);
                                    layoutExitReportSpinner.setVisibility(View.VISIBLE);
                                } else {
                                    // The message depends on the label tapped: "Join Group" means
                                    // an immediate join, and any other label a request.
                                    if (buttonJoin.getText().toString().equalsIgnoreCase("Join Group")) {
                                        customSnackBar.show("Joined successfully.", Snackbar.LENGTH_SHORT);
                                    } else {
                                        customSnackBar.show("Your Request has sent.", Snackbar.LENGTH_SHORT);
                                    }
                                    // Clearing isCheckUserExit makes the following
                                    // getGroupDetailsById reload the feed from page 0.
                                    isCheckUserExit = false;
                                    // Public groups re-fetch details to show member controls;
                                    // private ones check whether the request is now pending.
                                    if (isPublicGroup) {
                                        getGroupDetailsById();
                                    } else {
                                        checkJoinRequestStatus();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modal alert telling the user how much space the download needs, with requiredMemory as a
     * byte count such as "52428800", shown as "50 MB"; its OK button also finishes this activity.
     */
    private void lowMemoryAlert(String requiredMemory) {
        groupLoaderDetails.hide();
        groupLoaderDetails.setVisibility(View.GONE);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudyGroupDetailsActivity.this);
        dialogBuilder.setTitle("Not enough storage space!");
        dialogBuilder.setMessage("Require" + fileSize(requiredMemory) + " free.");
        dialogBuilder.setPositiveButton("OK", null);
        dialogBuilder.setCancelable(false);
        final AlertDialog dialogs = dialogBuilder.create();
        dialogs.show();
        Button okDialogs = dialogs.getButton(AlertDialog.BUTTON_POSITIVE);
        okDialogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.setCancelable(true);
                dialogs.dismiss();
                finish();
            }
        });
    }

    /**
     * Creates two receivers that maintain the bell badge count. They are only built here; onResume
     * registers them and onPause unregisters them, so they act while the screen is in the
     * foreground.
     */
    private void registerNotificationReceivers() {
        try {
            //Creating the Receiver
            notificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only broadcasts whose "resType" is "POST_CREATED" bump the badge and shake
                    // the bell; other types are ignored.
                    if (intent != null && intent.getStringExtra("resType") != null && !intent.getStringExtra("resType").isEmpty()) {
                        if (intent.getStringExtra("resType").equalsIgnoreCase("POST_CREATED")) {
                            // "9+" parses as 10 so the badge stays capped: "3" becomes "4", "9"
                            // becomes "10", and from 10 upward it reads "9+". Non-numeric badge
                            // text makes parseInt throw.
                            int getItemCount = notificationCount.getText().toString().equals("9+") ? 10 : Integer.parseInt(notificationCount.getText().toString());
                            if (getItemCount > 9) {
                                notificationCount.setText("9+");
                            } else {
                                notificationCount.setText("" + (getItemCount + 1));
                            }

                            animateBell();
                        }
                    }
                }
            };

            notificationDismissReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Decrements the badge on a dismiss broadcast; a capped "9+" stays "9+", as
                    // the real count behind it is no longer known.
                    int getItemCount = notificationCount.getText().toString().equals("9+") ? 10 : Integer.parseInt(notificationCount.getText().toString());
                    if (getItemCount > 9) {
                        notificationCount.setText("9+");
                    } else {
                        notificationCount.setText("" + (getItemCount - 1));
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the whole group with the overlay animation, showing success for 2 s. Unlike the
     * other calls, it drives the overlay rather than the loader.
     */
    private void reportGroup() {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_report_group);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Reporting...");
            GroupApi groupApi = new GroupApi();
            groupApi.reportGroup(groupId, "test", new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        groupLoaderDetails.hide();
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            // This endpoint signals success with "OK", not "success" as the
                            // post-creation calls do.
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                textViewAction.setText("Successful.");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not Report now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        layoutAction.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter around the given page and attaches it, replacing any previous adapter
     * and its rows; the shimmer stops here as well as in the response handler.
     */
    private void setPostDateToAdapter(List<GroupPost> groupPostList) {
        try {
            adapter = new StudyGroupDetailsAdapter(StudyGroupDetailsActivity.this);
            adapter.setEntries(groupPostList, isAdmin);
            recyclerViewGroupsDetails.setAdapter(adapter);
            shimmerLoadingLayout.stopShimmer();
            shimmerLoadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the page strip with selectedPage highlighted, using a new adapter each time.
     */
    private void setPostPageToAdapter(List<Integer> pages, int selectedPage) {
        try {
            final PostPaginationAdapter postPaginationAdapter = new PostPaginationAdapter(StudyGroupDetailsActivity.this);
            postPaginationAdapter.setEntries(pages, selectedPage);
            recyclerViewPages.setAdapter(postPaginationAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes/No confirmation before exitFromGroup; the dialog is not cancelable, so only the buttons
     * close it.
     */
    private void showExitAlert() {
        try {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudyGroupDetailsActivity.this);
            dialogBuilder.setTitle("Are you Sure");
            dialogBuilder.setMessage("Do you want to exit the group?");
            dialogBuilder.setPositiveButton("Yes", null);
            dialogBuilder.setNegativeButton("No", null);
            dialogBuilder.setCancelable(false);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // Listeners are attached after show() because AlertDialog.getButton returns null until
            // the dialog is shown; the null listeners given to the builder only create the
            // buttons.
            final Button okDialogs = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button noBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            okDialogs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFromGroup();
                    dialog.setCancelable(true);
                    dialog.dismiss();
                }
            });
            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setCancelable(true);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the uploaded cover from the server by group id and file name. The ObjectKey signature
     * is part of Glide's cache key, so repeated loads in this activity share a cache entry while a
     * new activity instance fetches a fresh copy.
     */
    private void showGroupCoverImage() {
        try {
            String loadImageUrlCompleteFile = ApiEndpoints.securityBaseUrl + "groups/showGroupImage?id=" + groupId + "&fileName=" + coverImage;
            if (userImageGlideKey == null) {
                userImageGlideKey = new ObjectKey(System.currentTimeMillis());
            }
            Glide.with(this)
                    .load(loadImageUrlCompleteFile)
                    .placeholder(R.drawable.coverone_flat)
                    .signature(userImageGlideKey)
                    .into(imageViewCover);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts download progress to the UI thread. At 100 it also deletes the "storage" folder under
     * external files if present, resets and hides the progress panel, lifts the FLAG_NOT_TOUCHABLE
     * set by downloadPostFile, and calls handleDownloadComplete to open the file.
     */
    private void updateProgress(final int progress) {
        try {
            runOnUiThread(() -> {
                dialogProgressBar.setProgress(progress);
                dialogProgressPercent.setText(progress + "%");
                if (progress == 100) {
                    groupLoaderDetails.hide();
                    groupLoaderDetails.setVisibility(View.GONE);
                    File deleteZip = new File(getExternalFilesDir(null).getPath() + "/storage");
                    if (deleteZip.exists()) {
                        deleteChildRecursive(deleteZip);
                    }
                    dialogProgressBar.setVisibility(View.GONE);
                    dialogProgressBar.setProgress(0);
                    dialogProgressPercent.setText("Processing...");
                    downloading = false;
                    if (dialogLayout != null) {
                        dialogLayout.setVisibility(View.GONE);
                    }
                    // Restores touch input, which downloadPostFile blocked for the whole window
                    // while the download ran.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    handleDownloadComplete();
                }
            });
        } catch (Exception e) {
            groupLoaderDetails.hide();
            groupLoaderDetails.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Starts the PDF upload task when a network connection is reported, otherwise only warns; the
     * task reads dataFile, groupId and postId from the fields.
     */
    private void uploadPostWithFile() {
        try {
            boolean isNetworkConnected = internetConnectionChecker.isNetworkConnected(StudyGroupDetailsActivity.this);
            if (isNetworkConnected) {
                new StudyGroupDetailsActivity.UpdatePostFile().execute("");
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends dataFile as a multipart POST linked to postId. doInBackground runs off the UI thread,
     * and onPreExecute and onPostExecute run on it, driving the loader and reloading the feed on
     * success.
     */
    private class UpdatePostFile extends AsyncTask<String, Void, Boolean> {
        private Context context;

        @Override
        protected void onPreExecute() {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.show();
            }
        }

        /**
         * Reads the whole response as one string with line breaks removed, which is enough for a
         * single JSON object; read errors are logged and yield whatever was read so far.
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
                Log.e(TAG, e.getMessage());
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return sb.toString();
        }

        /**
         * Returns true only for an HTTP 200 or 302 whose JSON has status "success"; any other code
         * leaves the result false.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean responseType = false;
            try {
                URL url = new URL(ApiEndpoints.securityBaseUrl + "groups/createPostImgFileForGroup");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + "*****");
                // The session's access token authenticates the request through the X-Auth-Token
                // header.
                connection.setRequestProperty("X-Auth-Token",
                        Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // Reads may wait up to 30 s and connecting up to 16 s before an exception ends the
                // upload as failed.
                connection.setReadTimeout(30 * 1000);
                connection.setConnectTimeout(16 * 1000);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The part is always named "sample.pdf", whatever the picked file was called;
                // "type" tells the server this is a file.
                multipartEntityBuilder.addPart("file", new ByteArrayBody(dataFile, "sample.pdf"));
                multipartEntityBuilder.addPart("type", new StringBody("file", ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("postId", new StringBody(postId, ContentType.TEXT_PLAIN));
                HttpEntity entity = multipartEntityBuilder.build();
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                // setRequestProperty replaces the Content-Type set earlier, so the boundary sent
                // is the one the multipart entity generated and wrote into the body.
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();
                if (connection.getResponseCode() == 200 || connection.getResponseCode() == 302) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    JSONObject obj = new JSONObject(readStream(is));
                    if (obj.has("status") && obj.optString("status").equalsIgnoreCase("success")) {
                        postFile = "sample.pdf";
                        responseType = true;
                    } else {
                        responseType = false;
                    }
                }
            } catch (Exception e) {
                // On API levels below 21 a ProtocolException counts as success; every other
                // exception counts as failure.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                    responseType = true;
                } else {
                    responseType = false;
                }
            }
            return responseType;
        }

        /**
         * On success the feed restarts at page 0 so the updated post shows.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            groupLoaderDetails.hide();
            if (aBoolean != null && aBoolean) {
                Toast.makeText(StudyGroupDetailsActivity.this, "Updated File successfully.", Toast.LENGTH_SHORT).show();
                loadPageNo = 0;
                pagesList.clear();
                getGroupPostsDetailsList();
            } else {
                Toast.makeText(StudyGroupDetailsActivity.this, "Couldn't upload File! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the image upload when a network connection is reported; the argument passed to
     * execute is not read by the task.
     */
    private void uploadPostWithImage() {
        try {
            boolean isNetworkConnected = internetConnectionChecker.isNetworkConnected(StudyGroupDetailsActivity.this);
            if (isNetworkConnected) {
                new StudyGroupDetailsActivity.UpdatePostImage().execute(attachmentPicturePath);
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as UpdatePostFile, but compresses the attached image to JPEG first and sends it as
     * an "image" part named "postImage.jpg".
     */
    private class UpdatePostImage extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.show();
            }
        }

        private String readStream(InputStream is) {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = null;
            try {
                r = new BufferedReader(new InputStreamReader(is));
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return sb.toString();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean responseType = false;
            try {
                URL url = new URL(ApiEndpoints.securityBaseUrl + "groups/createPostImgFileForGroup");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + "*****");
                connection.setRequestProperty("X-Auth-Token",
                        Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setReadTimeout(30 * 1000);
                connection.setConnectTimeout(16 * 1000);
                MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
                multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                byte[] data = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Uses the bitmap kept from the picker, falling back to decoding
                // attachmentOutputFile. If both are null, compress throws and the upload ends as
                // failed.
                Bitmap bitmap
                        = imageBitMap == null ? BitmapFactory.decodeFile(String.valueOf(attachmentOutputFile)) : imageBitMap;
                // JPEG quality 70 shrinks the body; the picker's earlier quality-100 pass is not
                // what gets sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                data = stream.toByteArray();
                multipartEntityBuilder.addPart("file", new ByteArrayBody(data, "postImage.jpg"));
                multipartEntityBuilder.addPart("type", new StringBody("image", ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("groupId", new StringBody(groupId, ContentType.TEXT_PLAIN));
                multipartEntityBuilder.addPart("postId", new StringBody(postId, ContentType.TEXT_PLAIN));
                HttpEntity entity = multipartEntityBuilder.build();
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                OutputStream os = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                os.close();
                connection.connect();
                if (connection.getResponseCode() == 200 || connection.getResponseCode() == 302) {
                    InputStream is = new BufferedInputStream(connection.getInputStream());
                    JSONObject obj = new JSONObject(readStream(is));
                    if (obj.has("status") && obj.optString("status").equalsIgnoreCase("success")) {
                        postImage = "postImage.jpg";
                        responseType = true;
                    } else {
                        responseType = false;
                    }
                }
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && e instanceof ProtocolException) {
                    responseType = true;
                } else {
                    responseType = false;
                }
            }
            return responseType;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            groupLoaderDetails.hide();
            if (aBoolean != null && aBoolean) {
                Toast.makeText(StudyGroupDetailsActivity.this, "Posted successfully.", Toast.LENGTH_SHORT).show();
                loadPageNo = 0;
                pagesList.clear();
                getGroupPostsDetailsList();
            } else {
                Toast.makeText(StudyGroupDetailsActivity.this, "Couldn't upload post image! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Layout for this screen, supplied to the superclass through this hook.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_study_group_details;
    }

    /**
     * Back handling in priority order: a pending group change returns RESULT_OK with GROUP_ID; an
     * expanded resource sheet collapses; a full-screen image closes; otherwise the screen finishes
     * with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        try {
            // isUpdating is set by exitFromGroup and by onResume's refresh path, and cleared by
            // onResume otherwise, so a plain resume returns RESULT_CANCELED.
            if (WonderPublishApplication.isUpdating) {
                Intent intent = new Intent();
                intent.putExtra("GROUP_ID", groupId);
                setResult(Activity.RESULT_OK, intent);
                StudyGroupDetailsActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                finish();
                super.onBackPressed();
            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (isImageFullViewVisible) {
                layoutImageFullView.setVisibility(View.GONE);
                isImageFullViewVisible = false;
            } else {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                StudyGroupDetailsActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives picker results. A PDF is read fully into dataFile and marked attached; a gallery
     * image is decoded, size-checked against MAX_BITMAP_SIZE, kept in imageBitMap and marked
     * attached. Each path clears the other attachment kind.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // The PDF branch does not check intent for null; a null intent throws into the outer
            // catch after nothing has been read.
            if ((resultCode == RESULT_OK) && (requestCode == LOAD_PDF_FILE)) {
                Uri uri = intent.getData();
                isPostFileAttached = true;
                isPostImageAttached = false;
                imageViewFileAttachClear.setVisibility(View.VISIBLE);
                buttonAttachFile.setText("Attached");
                imageViewFileAttached.setVisibility(View.VISIBLE);
                imageViewAttachFile.setVisibility(View.INVISIBLE);
                // Convert it to byte
                InputStream inputStream = null;
                // Kept in path; the upload task does not read it and sends dataFile.
                path = uri;
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                try {
                    // Read bytes from the input stream and store them in buffer
                    inputStream = getContentResolver().openInputStream(uri);
                    // Copies the stream in 1 KB chunks until read returns -1; a 2.5 KB file takes
                    // three reads of 1024, 1024 and 512 bytes.
                    byte[] buffer = new byte[1024];
                    byteBuffer = new ByteArrayOutputStream();
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Held fully in memory; if opening or reading failed, this is the empty or partial
                // buffer and the attached state above still stands.
                dataFile = byteBuffer.toByteArray();
            } else if ((resultCode == RESULT_OK) && (requestCode == LOAD_IAMGE_FROM_GALLERY) && null != intent && null != intent.getData()) {
                try {
                    // Only a successful result with a data URI is handled; a cancelled picker
                    // returns no data and falls through.
                    Uri imageUri = intent.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), imageUri);
                    // getByteCount measures decoded pixel memory, so a small but high-resolution
                    // JPEG can exceed the limit.
                    int bitmapSize = bitmap.getByteCount();
                    if (bitmapSize > MAX_BITMAP_SIZE) {
                        customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                        });
                    } else {
                        Bitmap photo = bitmap;
                        // The bitmap kept here is what UpdatePostImage compresses and sends.
                        imageBitMap = bitmap;
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        Drawable drawable = new BitmapDrawable(getResources(), photo);
                        SpannableString ss = new SpannableString("abc");
                        drawable.setBounds(0, 0, 800, 300);
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                        ss.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        customSnackBar.showWithAction("Image attached successfully.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            customSnackBar.dismiss();
                        });

                        //set values
                        isPostImageAttached = true;
                        // Picking an image clears any attached file, so at most one attachment
                        // kind is pending.
                        isPostFileAttached = false;
                        imageViewAttachClear.setVisibility(View.VISIBLE);
                        buttonAttachImage.setText("Attached");
                        imageViewAttached.setVisibility(View.VISIBLE);
                        imageViewAttach.setVisibility(View.INVISIBLE);

                        // Looks up the image's file-system path through the DATA column; providers
                        // without that column return -1 and the path fields stay unchanged.
                        String[] filePath = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(imageUri, filePath, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePath[0]);
                            if (columnIndex > -1) {
                                String picturePath = cursor.getString(columnIndex);
                                attachmentPicturePath = picturePath;
                                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                                File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                                // attachmentOutputFile only matters when imageBitMap is null; it
                                // points at a file in the app's private "profileImages" directory.
                                File output = new File(directory, "cropped.png");
                                attachmentOutputFile = output;
                            }
                            cursor.close();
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
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click handler for all bound controls, dispatched by view id.
     */
    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.button_inview:
            case R.id.layout_invite_group:
                // Invite controls are disabled and the share animation shown, then shareGroupItem
                // runs after 1 s; it re-enables them in both its success and failure branches.
                layoutInviteGroup.setEnabled(false);
                layoutInviteGroup.setClickable(false);
                imageViewInvite.setEnabled(false);
                buttonInvite.setEnabled(false);
                lottieAnimationViewShare.setVisibility(View.VISIBLE);
                layoutTopHeader.setEnabled(false);
                layoutTopHeader.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareGroupItem();
                    }
                }, 1000);
                break;

            case R.id.layout_join_group:
            case R.id.button_join:
                // The join button's current label picks the action: join, confirm exit, or the
                // join request with its "Sending Request..." overlay.
                if (buttonJoin.getText().toString().equalsIgnoreCase("Join Group")) {
                    WonderPublishApplication.isRunning = true;
                    joinGroup();
                } else if (buttonJoin.getText().toString().equalsIgnoreCase("Exit Group")) {
                    WonderPublishApplication.isRunning = true;
                    showExitAlert();
                } else {
                    WonderPublishApplication.isRunning = true;
                    layoutPrivate.setVisibility(View.INVISIBLE);
                    lottieAnimationViewCommon.setAnimation(R.raw.lottie_requesting);
                    layoutAction.setVisibility(View.VISIBLE);
                    textViewAction.setText("Sending Request...");
                    joinGroup();
                }
                break;

            case R.id.button_post_shape:
                // The shaped post button has no attachment-only path: empty text only shows a
                // message.
                String edtPostShape = editTextPost.getText().toString().trim();
                if (!edtPostShape.isEmpty()) {
                    if (!isEditPost) {
                        // With the page strip active, the feed is reset to page 0 before posting
                        // so the new post is reloaded on the first page.
                        if (isPaginationOn) {
                            loadPageNo = 0;
                            postDataListMain.clear();
                            pagesList.clear();
                            isLoadMoreBook = true;
                            isPaginationOn = false;
                            createPost(edtPostShape);
                        } else {
                            createPost(edtPostShape);
                        }
                    } else {
                        // In edit mode the overlays and close button go away before the edit is
                        // sent.
                        disableView.setVisibility(View.GONE);
                        disableViewTop.setVisibility(View.GONE);
                        imageViewCloseEditPost.startAnimation(sideUp);
                        imageViewCloseEditPost.setVisibility(View.GONE);
                        editGroupPost(edtPostShape, postIdEdit);
                    }
                } else {
                    customSnackBar.show("Please enter content.", Snackbar.LENGTH_SHORT);
                }
                break;

            case R.id.button_post:
                String edtPost = editTextPost.getText().toString().trim();
                if (!edtPost.isEmpty()) {
                    if (!isEditPost) {
                        if (isPaginationOn) {
                            loadPageNo = 0;
                            postDataListMain.clear();
                            pagesList.clear();
                            isLoadMoreBook = true;
                            isPaginationOn = false;
                            createPost(edtPost);
                        } else {
                            createPost(edtPost);
                        }
                    } else {
                        disableView.setVisibility(View.GONE);
                        disableViewTop.setVisibility(View.GONE);
                        imageViewCloseEditPost.startAnimation(sideUp);
                        imageViewCloseEditPost.setVisibility(View.GONE);
                        editGroupPost(edtPost, postIdEdit);
                    }
                } else {
                    // With empty text, an attachment alone goes straight to its upload task using
                    // the current postId field, and the attach controls are reset.
                    if (!isPostImageAttached && !isPostFileAttached) {
                        customSnackBar.show("Please enter content.", Snackbar.LENGTH_SHORT);
                    } else if (isPostImageAttached) {
                        uploadPostWithImage();
                        isPostImageAttached = false;
                        imageViewAttachClear.setVisibility(View.GONE);
                        imageViewAttached.setVisibility(View.GONE);
                        imageViewAttach.setVisibility(View.VISIBLE);
                        buttonAttachImage.setText("Attach a Image");
                        layoutAttachPostOpt.setVisibility(View.GONE);
                    } else if (isPostFileAttached) {
                        uploadPostWithFile();
                        isPostFileAttached = false;
                        imageViewFileAttachClear.setVisibility(View.GONE);
                        imageViewFileAttached.setVisibility(View.GONE);
                        imageViewAttachFile.setVisibility(View.VISIBLE);
                        buttonAttachFile.setText("Upload a File");
                        layoutAttachPostOpt.setVisibility(View.GONE);
                    } else {
                        customSnackBar.show("Post can not be empty.", Snackbar.LENGTH_SHORT);
                    }
                }
                break;

            case R.id.layout_settings:
                // Settings receive the current group fields, which may already hold server values
                // from getGroupDetailsById.
                Intent intent_settings = new Intent(StudyGroupDetailsActivity.this, GroupSettingsActivity.class);
                intent_settings.putExtra("GROUP_ID", groupId);
                intent_settings.putExtra("GROUP_NAME", groupName);
                intent_settings.putExtra("PRIVACY_TYPE", privacyType);
                intent_settings.putExtra("VISIBILITY", groupVisibility);
                startActivity(intent_settings);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.layout_attach_file:
                // Picking is allowed only while the label reads "Upload a File", so a second pick
                // is blocked until the attachment is cleared; an attached image is dropped first.
                if (buttonAttachFile.getText().toString().equalsIgnoreCase("Upload a File")) {
                    if (buttonAttachImage.getText().toString().equalsIgnoreCase("Attached")) {
                        isPostImageAttached = false;
                        imageViewAttachClear.setVisibility(View.GONE);
                        imageViewAttached.setVisibility(View.GONE);
                        imageViewAttach.setVisibility(View.VISIBLE);
                        buttonAttachImage.setText("Attach a Image");
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select PDF"), LOAD_PDF_FILE);
                    } else {
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select PDF"), LOAD_PDF_FILE);
                    }
                }
                break;

            // Clearing an attachment only resets flag and UI; imageBitMap and dataFile keep their
            // contents.
            case R.id.imageView_attach_clear:
                isPostImageAttached = false;
                imageViewAttachClear.setVisibility(View.GONE);
                imageViewAttached.setVisibility(View.GONE);
                imageViewAttach.setVisibility(View.VISIBLE);
                buttonAttachImage.setText("Attach a Image");
                break;

            case R.id.imageView_file_attach_clear:
                isPostFileAttached = false;
                imageViewFileAttachClear.setVisibility(View.GONE);
                imageViewFileAttached.setVisibility(View.GONE);
                imageViewAttachFile.setVisibility(View.VISIBLE);
                buttonAttachFile.setText("Upload a File");
                break;

            case R.id.button_attach_image:
                // Image picking mirrors the file path: blocked once attached, and any attached
                // file is dropped first.
                if (buttonAttachImage.getText().toString().equalsIgnoreCase("Attach a Image")) {
                    if (buttonAttachFile.getText().toString().equalsIgnoreCase("Attached")) {

                        isPostFileAttached = false;
                        imageViewFileAttachClear.setVisibility(View.GONE);
                        imageViewFileAttached.setVisibility(View.GONE);
                        imageViewAttachFile.setVisibility(View.VISIBLE);
                        buttonAttachFile.setText("Upload a File");

                        Intent intent_upload = new Intent(Intent.ACTION_GET_CONTENT);
                        intent_upload.setType("image/*");
                        // The chooser offers both a generic GET_CONTENT source and the gallery's
                        // PICK action; either result lands in onActivityResult with
                        // LOAD_IAMGE_FROM_GALLERY.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(intent_upload, "Select Image");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoPickerIntent });
                        startActivityForResult(chooserIntent, LOAD_IAMGE_FROM_GALLERY);
                    } else {
                        Intent intent_upload = new Intent(Intent.ACTION_GET_CONTENT);
                        intent_upload.setType("image/*");
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        Intent chooserIntent = Intent.createChooser(intent_upload, "Select Image");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { photoPickerIntent });
                        startActivityForResult(chooserIntent, LOAD_IAMGE_FROM_GALLERY);
                    }

                } else {
                    Toast.makeText(this, "Image already attached.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.image_attach_post:
                // Toggles the attach-options panel and tints the icon to show whether it is open.
                if (layoutAttachPostOpt.getVisibility() == View.VISIBLE) {
                    layoutAttachPostOpt.setVisibility(View.GONE);
                    imageAttachPost.setColorFilter(ContextCompat.getColor(this, R.color.calendar_title), PorterDuff.Mode.MULTIPLY);
                } else {
                    layoutAttachPostOpt.setVisibility(View.VISIBLE);
                    imageAttachPost.setColorFilter(ContextCompat.getColor(this, R.color.ws_new_solid_color), PorterDuff.Mode.MULTIPLY);
                }
                break;

            case R.id.button_report_group_header:
                reportGroup();
                break;

            // Leaving edit mode by the close button clears the text and plays sideUp, which
            // editPost loaded.
            case R.id.imageView_close_edit:
                hideKeyboard(StudyGroupDetailsActivity.this);
                editTextPost.setText("");
                editTextPost.clearFocus();
                imageViewCloseEditPost.startAnimation(sideUp);
                imageViewCloseEditPost.setVisibility(View.GONE);
                disableView.setVisibility(View.GONE);
                disableViewTop.setVisibility(View.GONE);
                break;

            case R.id.imageView_full_view_close:
                layoutImageFullView.setVisibility(View.GONE);
                isImageFullViewVisible = false;
                break;

            // Both close views of the resource sheet only collapse it; the WebView keeps its page.
            case R.id.textView_close_webview:
            case R.id.back_webView:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.textview_header_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Window features are set before super.onCreate, since requestWindowFeature must be called
     * before content is added; views are then bound and init runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // From API 21 the app draws the system bar backgrounds, which setNavigationBarColor
            // needs to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        // Binding must follow super.onCreate so the layout's views exist when ButterKnife looks
        // them up.
        ButterKnife.bind(this);
        // mContext is set before init because init's callbacks and toasts read it.
        mContext = StudyGroupDetailsActivity.this;
        init();
    }

    /**
     * Unregisters both badge receivers registered in onResume; unregistering one that was never
     * registered throws, and the catch then also skips super.onPause.
     */
    @Override
    protected void onPause() {
        try {
            if (notificationReceiver != null) {
                unregisterReceiver(notificationReceiver);
            }
            if (notificationDismissReceiver != null) {
                unregisterReceiver(notificationDismissReceiver);
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to shared flags set elsewhere: a pending refresh reloads group details and feed after
     * 1 s, a finished download reloads the feed from page 0 after 1 s, and otherwise isUpdating is
     * cleared. The badge receivers are then registered for their two actions.
     */
    @Override
    protected void onResume() {
        try {
            // isRefreshing is consumed here; the delayed task also sets isUpdating so that going
            // back reports RESULT_OK.
            if (WonderPublishApplication.isRefreshing) {
                WonderPublishApplication.isRefreshing = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WonderPublishApplication.isUpdating = true;
                        isCheckUserExit = false;
                        getGroupDetailsById();
                    }
                }, 1000);
            } else if (WonderPublishApplication.isDownloading) {
                // isDownloading is consumed here; the feed is rebuilt from page 0 with load-more
                // enabled.
                WonderPublishApplication.isDownloading = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPageNo = 0;
                        postDataListMain.clear();
                        pagesList.clear();
                        isLoadMoreBook = true;
                        getGroupPostsDetailsList();
                    }
                }, 1000);
            } else {
                // Clearing isUpdating here means a group change is reported back only if it
                // happens after the last plain resume.
                WonderPublishApplication.isUpdating = false;
            }

            // Registered in onResume and unregistered in onPause, so badge updates arrive only
            // while this screen is in the foreground.
            if (notificationReceiver != null) {
                registerReceiver(notificationReceiver, new IntentFilter("notificationReceiver"));
            }
            if (notificationDismissReceiver != null) {
                registerReceiver(notificationDismissReceiver, new IntentFilter("notificationDismiss"));
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Open Resource from post
    public void openResource(String resourceUrl, String profileUrl, String fullName, String userId) {
        // Shows a post's resource in the bottom-sheet WebView with the poster's name and avatar in
        // its header. The sheet is expanded and the loader shown before the page starts loading.
        try {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            groupLoaderDetails.setVisibility(View.VISIBLE);
            groupLoaderDetails.show();

            //Forced zoom disable in webview
            webViewGroupResOpen.getSettings().setJavaScriptEnabled(true);
            webViewGroupResOpen.getSettings().setSupportZoom(false);
            webViewGroupResOpen.getSettings().setBuiltInZoomControls(false);
            webViewGroupResOpen.setVerticalScrollBarEnabled(true);
            webViewGroupResOpen.setHorizontalScrollBarEnabled(true);
            webViewGroupResOpen.getSettings().setDisplayZoomControls(false);
            webViewGroupResOpen.getSettings().setLoadWithOverviewMode(true);
            webViewGroupResOpen.getSettings().setUseWideViewPort(true);
            webViewGroupResOpen.getSettings().setLoadsImagesAutomatically(true);
            webViewGroupResOpen.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // WebView debugging is switched on only on API 19+ and only when the app is built
            // debuggable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Page loads stay inside this WebView: links reload in place with the loader shown,
            // and a load error swaps in about:blank plus the error layout.
            webViewGroupResOpen.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    groupLoaderDetails.hide();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    try {
                        webViewGroupResOpen.loadUrl("about:blank");
                        webPageErrorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    groupLoaderDetails.show();
                    view.loadUrl(url);
                    return true;
                }
            });

            webViewGroupResOpen.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    // Source ids longer than ten characters are logged without their first ten
                    // characters; an id of 14 characters logs its last 4.
                    if ((null != cm) && (cm.sourceId().length() > 10)) {
                        Log.e(TAG, cm.message() + " -- From line "
                                + cm.lineNumber() + " of "
                                + cm.sourceId().substring(10));
                    } else if (null != cm) {
                        Log.e(TAG, cm.message() + " -- From line "
                                + cm.lineNumber());
                    }
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The loader hides at 100% progress as well as in onPageFinished, whichever
                    // comes first.
                    if (progress == 100) {
                        groupLoaderDetails.smoothToHide();
                    }
                }
            });

            // The error layout from an earlier failed load is hidden before the new URL loads.
            webPageErrorLayout.setVisibility(View.GONE);
            webViewGroupResOpen.loadUrl(resourceUrl);
            textviewUserWebView.setText(fullName);
            // Avatar choice: a real file name loads from the profile endpoint; an empty name shows
            // the placeholder drawable; null or "null" requests the default "profileImage.jpg" for
            // that user id.
            if (profileUrl != null && !profileUrl.isEmpty() && !profileUrl.equalsIgnoreCase("null")) {
                String url = ApiEndpoints.profileImageUrl + "&fileName=" + profileUrl + "&id=" + userId;
                Glide.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.ic_profile_holder)
                        .into(imageViewAvatarWebView);
            } else {
                if (profileUrl != null && !profileUrl.equalsIgnoreCase("null")) {
                    Glide.with(mContext)
                            .load(R.drawable.ic_profile_holder)
                            .into(imageViewAvatarWebView);
                } else {
                    String url = ApiEndpoints.profileImageUrl + "&fileName=" + "profileImage.jpg" + "&id=" + userId;
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(R.drawable.ic_profile_holder)
                            .into(imageViewAvatarWebView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the page-strip adapter: jumps to page, re-enables load-more, fetches it and
     * redraws the strip with page selected.
     */
    public void paginationClicked(int page) {
        try {
            loadPageNo = page;
            postDataListMain.clear();
            isLoadMoreBook = true;
            getGroupPostsDetailsList();
            setPostPageToAdapter(pagesList, page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reply to commentId on postId, then reloads that post's comments into postPosition;
     * the overlay shows success and hides after 2 s.
     */
    public void replayToComment(Integer postId, Integer commentId, String replayText, int commentPosition, int postPosition) {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_replay);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Sending your replay..");
            WonderPrefs.getInstance(StudyGroupDetailsActivity.this).getUserId();
            GroupApi groupApi = new GroupApi();
            groupApi.replyToComment(groupId, String.valueOf(postId), String.valueOf(commentId), replayText, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Can not Like now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        customSnackBar.show("Can not Like now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                hideKeyboard(StudyGroupDetailsActivity.this);
                                // postIdComment must be set before getPostComments, which reads it
                                // rather than taking the id as a parameter.
                                postIdComment = String.valueOf(postId);
                                getPostComments(postPosition);
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                        textViewAction.setText("Successful.");
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not Like now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            layoutAction.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a user in this group with the given reason; the overlay flow matches reportGroup.
     */
    public void reportUser(Integer userId, Integer postId, String reason) {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_report_user);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Reporting...");
            GroupApi groupApi = new GroupApi();
            groupApi.reportUser(groupId, "report user", reason, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        groupLoaderDetails.hide();
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                textViewAction.setText("Successful.");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not Report now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        layoutAction.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a post, sending the signed-in user's id read from preferences along with the post
     * id.
     */
    public void reportPost(Integer postId) {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_report);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Reporting...");
            String userId = WonderPrefs.getInstance(StudyGroupDetailsActivity.this).getUserId();
            GroupApi groupApi = new GroupApi();
            groupApi.reportPost(groupId, String.valueOf(postId), "Report Post", userId, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    try {
                        groupLoaderDetails.hide();
                        groupLoaderDetails.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                textViewAction.setText("Successful.");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not Report now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        layoutAction.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void sharePost() {
    }

    /**
     * Shows imageUrl full screen; onBackPressed and the close button both hide it while
     * isImageFullViewVisible is true.
     */
    public void showFullImageView(String imageUrl) {
        try {
            layoutImageFullView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_people_bg_green)
                    .into(imageViewFullView);
            isImageFullViewVisible = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a deep link carrying the group's fields, shortens it with Firebase Dynamic Links, and
     * opens a share chooser with the invite text. If shortening fails, the long link is shared
     * instead; both paths re-enable the invite controls onClick disabled.
     */
    public void shareGroupItem() {
        try {
            // Spaces in the name are encoded by hand, so "Physics Club" travels as
            // "Physics%20Club"; other fields go into the query as they are.
            deeplinkInvite = String.format(ApiEndpoints.wsLibraryBaseUrl + getResources().getString(R.string.group_deep_link) +
                            "groupId=%s&groupName=%s&privacyType=%s&resType=%s&visibility=%s&image=%s&userType=%s",
                    groupId, groupName.replaceAll(" ", "%20"), privacyType,
                    "GROUPLINK", groupVisibility, coverImage, userType);
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse(deeplinkInvite))
                    .setDomainUriPrefix("https://studygroups.page.example")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder("com.example.studygroups")
                                    .build()
                    )
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name))
                                    .setAppStoreId(getString(R.string.ios_app_store_id))
                                    .build()
                    ).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(Task<ShortDynamicLink> task) {
                            // The short link replaces deeplinkInvite, so the field holds whichever
                            // link was last shared.
                            if (task.isSuccessful()) {
                                Uri shortLink = task.getResult().getShortLink();
                                deeplinkInvite = shortLink.toString();
                                String shareMessage = getResources().getString(R.string.sharegrouptop)
                                        + " " + getResources().getString(R.string.sharegroupcontect)
                                        + "\n" + deeplinkInvite;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, new FlavorSettings(StudyGroupDetailsActivity.this).getAppName());
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                startActivity(Intent.createChooser(shareIntent, "Select"));

                                layoutInviteGroup.setEnabled(true);
                                layoutInviteGroup.setClickable(true);
                                imageViewInvite.setEnabled(true);
                                buttonInvite.setEnabled(true);
                                lottieAnimationViewShare.setVisibility(View.GONE);
                                layoutTopHeader.setEnabled(true);
                                layoutTopHeader.setClickable(true);
                            } else {
                                // Fallback: the unshortened link built above is shared.
                                String shareMessage = getResources().getString(R.string.sharegrouptop)
                                        + " " + getResources().getString(R.string.sharegroupcontect)
                                        + "\n" + deeplinkInvite;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, new FlavorSettings(StudyGroupDetailsActivity.this).getAppName());
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                startActivity(Intent.createChooser(shareIntent, "Select"));
                                layoutInviteGroup.setEnabled(true);
                                layoutInviteGroup.setClickable(true);
                                imageViewInvite.setEnabled(true);
                                buttonInvite.setEnabled(true);
                                lottieAnimationViewShare.setVisibility(View.GONE);
                                layoutTopHeader.setEnabled(true);
                                layoutTopHeader.setClickable(true);
                            }
                        }
                    });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Likes postId and then reloads the page holding it. A status other than "OK" is taken to mean
     * the post was already liked, and dislikePost is called instead, making this a toggle.
     */
    public void likePost(Integer postId, int postPosition) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            GroupApi groupApi = new GroupApi();
            groupApi.likePost(groupId, String.valueOf(postId), new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    groupLoaderDetails.hide();
                    groupLoaderDetails.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                // Positions above 9 pick the page by integer division: position 23
                                // gives page 2. Positions 0 to 9 keep the current page, and on
                                // page 0 the page history is also cleared.
                                if (postPosition > 9) {
                                    loadPageNo = postPosition / 10;
                                    postDataListMain.clear();
                                } else if (loadPageNo == 0) {
                                    loadPageNo = 0;
                                    postDataListMain.clear();
                                    pagesList.clear();
                                } else {
                                    loadPageNo = loadPageNo;
                                    postDataListMain.clear();
                                }
                                // The reload waits 1.5 s after the server's answer before fetching
                                // the page.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupLoaderDetails.hide();
                                        groupLoaderDetails.setVisibility(View.GONE);
                                        getGroupPostsDetailsList();
                                    }
                                }, 1500);
                            } else {
                                dislikePost(postId, postPosition);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a like and reloads the page holding the post, using the same page arithmetic and 1.5
     * s delay as likePost.
     */
    public void dislikePost(Integer postId, int postPosition) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            WonderPrefs.getInstance(StudyGroupDetailsActivity.this).getUserId();
            GroupApi groupApi = new GroupApi();
            groupApi.dislikePost(groupId, String.valueOf(postId), new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    groupLoaderDetails.hide();
                    groupLoaderDetails.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(StudyGroupDetailsActivity.this, errorCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                if (postPosition > 9) {
                                    loadPageNo = postPosition / 10;
                                    postDataListMain.clear();
                                } else if (loadPageNo == 0) {
                                    loadPageNo = 0;
                                    postDataListMain.clear();
                                    pagesList.clear();
                                } else {
                                    loadPageNo = loadPageNo;
                                    postDataListMain.clear();
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupLoaderDetails.hide();
                                        groupLoaderDetails.setVisibility(View.GONE);
                                        getGroupPostsDetailsList();
                                    }
                                }, 1500);
                            } else {
                                customSnackBar.show("Can not perform this now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shakes the bell using the animation loaded in init; the animation is null if init failed
     * before loading it.
     */
    public void animateBell() {
        try {
            buttonNotification.startAnimation(animationShake);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a comment on postId, then reloads that post's comments into row postPosition and shows
     * the overlay's success state for 2 s.
     */
    public void commentPost(Integer postId, String commentText, int postPosition) {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_comment);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Posting your comment.");
            GroupApi groupApi = new GroupApi();
            groupApi.commentOnPost(groupId, String.valueOf(postId), commentText, new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Can not Comment now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        customSnackBar.show("Can not Comment now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                hideKeyboard(StudyGroupDetailsActivity.this);
                                postIdComment = String.valueOf(postId);
                                getPostComments(postPosition);
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                textViewAction.setText("Successful.");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not Comment now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            layoutAction.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters edit mode for groupPost: shows the overlays and close button, fills the post box with
     * the description, places the cursor at its end and forces the keyboard open. A post button
     * tap then goes to editGroupPost.
     */
    public void editPost(GroupPost groupPost) {
        try {
            slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
            sideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up_animation);
            disableView.setVisibility(View.VISIBLE);
            disableViewTop.setVisibility(View.VISIBLE);
            imageViewCloseEditPost.setVisibility(View.VISIBLE);
            imageViewCloseEditPost.startAnimation(slideIn);
            isEditPost = true;
            // The id is kept as a string because editGroupPost and the API take strings.
            postIdEdit = String.valueOf(groupPost.getId());
            editTextPost.setText("" + groupPost.getDescription());
            editTextPost.requestFocus();
            editTextPost.setSelection(editTextPost.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the keyboard open, since requestFocus alone may not show it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes postId, then reloads the page that held it and hides the overlay; page selection
     * follows the same position arithmetic as likePost.
     */
    public void deletePost(Integer postId, int postPosition) {
        try {
            lottieAnimationViewCommon.setAnimation(R.raw.lottie_delete_post);
            layoutAction.setVisibility(View.VISIBLE);
            textViewAction.setText("Deleting.....");
            WonderPrefs.getInstance(StudyGroupDetailsActivity.this).getUserId();
            GroupApi groupApi = new GroupApi();
            groupApi.deletePost(groupId, String.valueOf(postId), new ResultListener() {
                @Override
                public void onWSResultFailed(String eMsg, int errorCode) {
                    layoutAction.setVisibility(View.GONE);
                    if (errorCode == 401) {
                        customSnackBar.showError(errorCode);
                    } else if (errorCode == 404) {
                        customSnackBar.show("Can not delete now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        customSnackBar.show("Can not delete now, Please try after some time.", Snackbar.LENGTH_SHORT);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int code) {
                    if (jsonObject != null) {
                        try {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("OK")) {
                                lottieAnimationViewCommon.setAnimation(R.raw.lottie_success);
                                textViewAction.setText("Successful.");
                                if (postPosition > 9) {
                                    loadPageNo = postPosition / 10;
                                    postDataListMain.clear();
                                } else if (loadPageNo == 0) {
                                    loadPageNo = 0;
                                    postDataListMain.clear();
                                    pagesList.clear();
                                } else {
                                    loadPageNo = loadPageNo;
                                    postDataListMain.clear();
                                }
                                // The feed reload fires at 1.5 s and the overlay hides at 2 s, so
                                // the success animation is still visible while the list refreshes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        groupLoaderDetails.hide();
                                        groupLoaderDetails.setVisibility(View.GONE);
                                        getGroupPostsDetailsList();
                                    }
                                }, 1500);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutAction.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                customSnackBar.show("Can not delete now, Please try again.", Snackbar.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            layoutAction.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a post's attachment with DownloadManager into the app's external files directory,
     * unless a local copy already exists, in which case it is opened at once. A background thread
     * polls progress, checks free space and failure, and feeds updateProgress, which opens the
     * file at 100.
     */
    public void downloadPostFile(String postId, String fileName, String filePath) {
        try {
            if (!groupLoaderDetails.isShown()) {
                groupLoaderDetails.setVisibility(View.VISIBLE);
            }
            groupLoaderDetails.show();
            this.fileName = fileName;
            Uri uri = Uri.parse(ApiEndpoints.downloadFileUrl + "?id=" + postId);
            downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            this.fileName = URLUtil.guessFileName(fileName,
                    null,
                    MimeTypeMap.getFileExtensionFromUrl(fileName));
            // The stored name is the post id, an underscore and the base name of the fileName
            // argument: post "57" with "docs/notes.pdf" gives "57_notes.pdf". This overwrites the
            // guessed name from the line above.
            this.fileName = postId + "_" + new File(fileName).getName();
            fileZipped = new File(getExternalFilesDir(null) + "/.BooksMojo/" + this.fileName);
            fileUnzipped = new File(getExternalFilesDir(null) + "/.Books2Mojo/" + this.fileName);
            // A copy in either folder is opened straight away without contacting the server.
            if (fileZipped.exists()) {
                handleDownloadComplete();
            } else if (fileUnzipped.exists()) {
                handleDownloadComplete();
            } else {
                String accessToken = WonderPublishApplication.getInstance().getSessionManager().getAccessToken();
                // The auth header is added unless the stored token equals "nil".
                if (!accessToken.matches("nil")) {
                    request.addRequestHeader("X-Auth-Token", accessToken);
                }
                File file = new File(getExternalFilesDir(null) + "/.BooksMojo/" + this.fileName);
                // Free space is measured once, before enqueueing; the polling thread compares it
                // with the size the server reports.
                long availableSpace = getAvailableInternalMemorySize();
                request.setDestinationUri(Uri.fromFile(file));
                // The system notification is hidden; the in-app progress panel stands in for it.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                myDownloadReference = downloadManager.enqueue(request);
                downloadMsgTxt.setText(String.format("Downloading%s", " your file."));
                dialogLayout.setVisibility(View.VISIBLE);
                dialogProgressBar.setVisibility(View.VISIBLE);
                // The whole window ignores touches until updateProgress(100) clears this flag, so
                // no other action can start mid-download.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(myDownloadReference);
                progressThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            downloading = true;
                            // The outer loop sleeps 500 ms once; the inner loop then re-queries
                            // the download repeatedly until downloading turns false.
                            while (downloading) {
                                if (!Thread.currentThread().isInterrupted()) {
                                    Thread.sleep(500);
                                }
                                while (downloading) {
                                    try {
                                        Cursor cursor = downloadManager.query(myDownloadQuery);
                                        // An empty cursor means the download entry no longer
                                        // exists, and the thread ends without touching the UI.
                                        if (!cursor.moveToFirst()) {
                                            cursor.close();
                                            return;
                                        }
                                        int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        int bytesTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                        // A reported total larger than the free space measured
                                        // earlier aborts with the low-memory alert, and
                                        // updateProgress(100) runs the completion path.
                                        if (availableSpace < bytesTotal) {
                                            runOnUiThread(() -> {
                                                lowMemoryAlert(String.valueOf(bytesTotal));
                                            });
                                            downloading = false;
                                            updateProgress(100);
                                            if (!Thread.currentThread().isInterrupted()) {
                                                Thread.currentThread().interrupt();
                                            }
                                        } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                            // On success the loop stops; the progress computed
                                            // below is then 100, which opens the file through
                                            // updateProgress.
                                            downloading = false;
                                            if (!Thread.currentThread().isInterrupted()) {
                                                Thread.currentThread().interrupt();
                                            }
                                        } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED
                                                || bytesTotal == 22) {
                                            // A failed status, or a reported total of exactly 22
                                            // bytes, is handled as a failure; the 22-byte case
                                            // shows "This file is not available.".
                                            final boolean isFileNotAvailable = bytesTotal == 22;
                                            runOnUiThread(() -> {
                                                downloadManager.remove(myDownloadReference);
                                                handleFailedDownload(isFileNotAvailable);
                                            });
                                            downloading = false;
                                            updateProgress(100);
                                            if (!Thread.currentThread().isInterrupted()) {
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                        // Negative byte counts are raised to 0 before the
                                        // percentage is computed.
                                        if (bytesDownloaded < 0) {
                                            bytesDownloaded = 0;
                                        }
                                        int progress = 0;
                                        try {
                                            // Long arithmetic keeps large files from overflowing:
                                            // 512 of 2048 bytes gives 25, and 3 GB of 4 GB would
                                            // overflow int multiplication. A total of 0 throws
                                            // ArithmeticException, handled like completion.
                                            progress = (int) ((bytesDownloaded * 100L) / bytesTotal);
                                        } catch (ArithmeticException e) {
                                            updateProgress(100);
                                            if (!Thread.currentThread().isInterrupted()) {
                                                Thread.currentThread().interrupt();
                                            }
                                            cursor.close();
                                            Log.e(TAG, "Arithmetic Exception while downloading zip", e);
                                        }
                                        // Sends every computed percentage to the UI;
                                        // updateProgress runs its cleanup and open step only when
                                        // the value is exactly 100.
                                        updateProgress(progress);
                                        cursor.close();
                                        if (progress == 100 && !Thread.currentThread().isInterrupted()) {
                                            Thread.currentThread().interrupt();
                                        }
                                    } catch (SQLiteException ex) {
                                        // A database error from the download query ends tracking
                                        // as if complete.
                                        updateProgress(100);
                                        if (!Thread.currentThread().isInterrupted()) {
                                            Thread.currentThread().interrupt();
                                        }
                                        Log.e("SQLite Exception", ex.getMessage());
                                    }
                                }
                            }
                        } catch (final InterruptedException ex) {
                            // An interrupted sleep ends tracking as if complete; these view calls
                            // run on the polling thread rather than through runOnUiThread.
                            groupLoaderDetails.hide();
                            groupLoaderDetails.setVisibility(View.GONE);
                            updateProgress(100);
                            if (!Thread.currentThread().isInterrupted()) {
                                Thread.currentThread().interrupt();
                            }
                            Log.e(TAG, "Exception in Downloading ", ex);
                        }
                    }
                };
                progressThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
