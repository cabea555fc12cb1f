/*
 * Drives the study-group screen: a paged list of either the user's own groups or discoverable
 * groups, with search, pull-to-refresh and scroll-to-bottom paging, plus a three-step wizard that
 * creates a group, sets its cover and description, and writes its first post. List loads go
 * through getGroups or getDiscoveryGroups, which share the offset, page size, search text and the
 * accumulated groupDataListMain, and hand each page to setDateIntoAdapter. The wizard runs
 * createGroup, then UpdateCoverImage or setGroupDescription, then updateFirstPost and, when a post
 * image was picked, UpdatePostImage; every step after the first needs the groupId stored by
 * createGroup. Finished groups and selected rows open StudyGroupDetailsActivity for a result, and
 * onActivityResult and onResume reload the list when flagged.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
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
import com.android.wslibrary.models.StudyGroup.GroupPostRef;
import com.android.wslibrary.models.StudyGroup.StudyGroupDetails;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.ServerResponseProcessingEngine;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.StudyGroupDetailsActivity;
import com.mellevo.wonderpublish.views.activity.WSLandingActivity;
import com.mellevo.wonderpublish.views.adapters.StudyGroupAdapter;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the landing activity's create-group callback. onAttach registers this fragment with
 * the host and takes the host's snackbar helper, so the host has to be a WSLandingActivity for
 * customSnackBar to be set before any network callback uses it.
 */
public class WSStudyRoomFragment extends Fragment implements WSLandingActivity.CreateGroupClickListener {

    /**
     * Request code for picking the first-post image. onActivityResult matches it to fill
     * imageBitMap, postPicturePath and postOutputFile and to show the image in editTextImagePost.
     */
    public static final int GET_FROM_GALLERY_POST = 3;
    /**
     * Request code for the cover-image chooser. onActivityResult matches it to fill imageBitMap,
     * coverPicturePath and coverOutputFile and to show the image in editTextImageCover.
     */
    public static final int GET_FROM_GALLERY_COVER = 4;
    /**
     * Request code for every launch of StudyGroupDetailsActivity. When that screen returns,
     * onActivityResult reloads My Groups only if WonderPublishApplication.isUpdating was set
     * meanwhile.
     */
    public static final int EDIT_GROUP_RETURN = 99;
    /**
     * Static, so one value is shared by every instance of this fragment; it is set in
     * setUserVisibleHint.
     */
    public static boolean isStudyGroupVisible;
    private final String TAG = "WSStudyRoomFragment";
    public static final int COVER_PICK = 111;
    /**
     * Upper limit on a picked bitmap's in-memory size: 100 × 1024 × 1024 = 104,857,600 bytes. An
     * ARGB_8888 bitmap of 6000 × 5000 pixels uses 4 bytes per pixel, so 120,000,000 bytes, and is
     * refused with a snackbar.
     */
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;
    @BindView(R.id.image_attach_answer)
    ImageView imageAttachAnswer;

    @BindView(R.id.recyclerView_Groups)
    RecyclerView recyclerViewGroups;
    @BindView(R.id.imageViewCreateGroupEmpty)
    ImageView imageViewCreateGroupEmpty;
    @BindView(R.id.buttonCreateGroupMain)
    Button buttonCreateGroupMain;
    @BindView(R.id.textView_my_group)
    TextView textViewMyGroup;
    @BindView(R.id.textView_discovery_group)
    TextView textViewDiscoveryGroup;
    @BindView(R.id.autocomplete_textViewSearchGroup)
    AutoCompleteTextView autocompleteTextViewSearchGroup;
    @BindView(R.id.view_answer)
    View viewAnswer;
    @BindView(R.id.imageView_group_cover_upload)
    ImageView imageViewGroupCoverUpload;
    @BindView(R.id.imageView_group_cover_back)
    ImageView imageViewGroupCoverBack;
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
    @BindView(R.id.button_next_cover)
    Button buttonNextCover;
    @BindView(R.id.button_close_cover)
    Button buttonCloseCover;
    @BindView(R.id.button_skip_cover)
    Button buttonSkipCover;
    @BindView(R.id.imageViewGroupCover)
    ImageView imageViewGroupCover;
    @BindView(R.id.imageView_group_post_back)
    ImageView imageViewGroupPostBack;
    @BindView(R.id.button_next_post)
    Button buttonNextPost;
    @BindView(R.id.button_skip_post)
    Button buttonSkipPost;
    @BindView(R.id.editTextImagePost)
    EditText editTextImagePost;
    @BindView(R.id.layout_discoveryAndMyGroup)
    LinearLayout layoutMyGroupDiscoveryHeader;
    @BindView(R.id.layout_searchGroup)
    RelativeLayout layoutSearchGroup;
    @BindView(R.id.textInput_groupName)
    TextInputLayout textInputGroupName;
    @BindView(R.id.textViewGroupName)
    TextInputEditText textViewGroupName;
    @BindView(R.id.radioGroupPrivacyVisble)
    RadioGroup radioGroupPrivacyVisble;
    @BindView(R.id.radioButton_ptivite_visible)
    RadioButton radioButtonPtiviteVisible;
    @BindView(R.id.radioButton_private_hidden)
    RadioButton radioButtonPrivateHidden;
    @BindView(R.id.radioGroup_privacy)
    RadioGroup radioGroupPrivacy;
    @BindView(R.id.radioButton_private)
    RadioButton radioButtonPrivate;
    @BindView(R.id.layout_createGroupPost)
    RelativeLayout layoutCreateGroupPost;
    @BindView(R.id.layout_createGroupCover)
    RelativeLayout layoutCreateGroupCover;
    @BindView(R.id.layout_groupListAndSearch)
    RelativeLayout layoutGroupListAndSearch;
    @BindView(R.id.layout_createGroupMain)
    RelativeLayout layoutCreateGroupMain;
    @BindView(R.id.layout_cover)
    RelativeLayout layoutCover;
    @BindView(R.id.layout_buttonPost)
    LinearLayout layoutButtonPost;
    @BindView(R.id.layout_buttonCover)
    LinearLayout layoutButtonCover;
    @BindView(R.id.layout_coverColor)
    LinearLayout layoutCoverColor;
    @BindView(R.id.radioButton_public)
    RadioButton radioButtonPublic;
    @BindView(R.id.editTextFirstPost)
    EditText editTextFirstPost;
    @BindView(R.id.swipe_to_refresh)
    SwipeRefreshLayout swipeToRefresh;
    @BindView(R.id.shimmer_loading_layout)
    ShimmerFrameLayout shimmerLoadingLayout;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.lottie_animationView_share)
    LottieAnimationView lottieAnimationViewShare;
    @BindView(R.id.loadingIndicatorView)
    AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.layout_empty_createGroup)
    LinearLayout layoutEmptyCreateGroup;
    @BindView(R.id.textViewCreateGroup)
    TextView textViewCreateGroup;
    @BindView(R.id.textViewSetPrivicy)
    TextView textViewSetPrivicy;
    @BindView(R.id.button_close_first_post)
    Button buttonCloseFirstPost;
    @BindView(R.id.button_close_group_create)
    Button buttonCloseGroupCreate;
    @BindView(R.id.editTextImageCover)
    EditText editTextImageCover;
    @BindView(R.id.clear_image_cover)
    ImageView clearImageCover;
    @BindView(R.id.clear_image_post)
    ImageView clearImagePost;
    @BindView(R.id.frameImageLayoutPost)
    FrameLayout frameImageLayoutPost;
    @BindView(R.id.editTextGroupDescription)
    EditText editTextGroupDescription;
    /**
     * Taken from the container in onCreateView; used for toasts, error toasts, the list's layout
     * manager and the share text.
     */
    Context mContext;
    /**
     * Set true once a cover image has been decoded and shown, and false when the user dismisses
     * the too-large warning.
     */
    private boolean isImageAttached = false;
    private View rootView;
    private boolean isCoverViseEnable = false;
    private boolean isFirstPostViewEnable = false;
    private boolean isCoverImageUploaded = false;
    private boolean isCoverColorUploaded = false;
    /**
     * The most recently picked bitmap. Cover and post picks both write it, so each upload sends
     * whichever image was picked last; the uploads fall back to decoding the output file only when
     * it is null.
     */
    private Bitmap imageBitMap = null;
    /**
     * File-system path read from the MediaStore DATA column of the picked cover; postGroupCover
     * passes it to the upload task.
     */
    private String coverPicturePath = "";
    /**
     * File-system path of the picked post image, read the same way as the cover path and passed to
     * UpdatePostImage.
     */
    private String postPicturePath = "";
    /**
     * Points to cropped.png in the app's private profileImages directory; UpdateCoverImage decodes
     * it only when imageBitMap is null.
     */
    private File coverOutputFile;
    /**
     * Same file location as coverOutputFile; UpdatePostImage decodes it only when imageBitMap is
     * null.
     */
    private File postOutputFile;
    private Uri pathUri;
    private String groupName = "";
    /**
     * Privacy value sent to createGroup. It starts as "Public" and the radio listener sets
     * "private" or "public"; validateCreateGroup compares ignoring case, but the value reaches the
     * server exactly as stored.
     */
    private String privacyMode = "Public";
    /**
     * Access mode sent with a private group: "visible" or "hidden". Choosing public clears it to
     * "", which validateCreateGroup accepts only for non-private groups.
     */
    private String privateAccessMode = "";
    /**
     * Becomes "coverImage.jpg", the uploaded part's file name, after a successful cover upload;
     * passed as COVER_IMAGE to the details screen.
     */
    private String coverImage = "";
    /**
     * Holds only the rows of the latest page; each successful load clears it and then appends it
     * to groupDataListMain.
     */
    private final List<StudyGroupDetails> groupDataList = new ArrayList<>();
    /**
     * Id returned by the create call. Cover upload, description update, first post and post image
     * all send it, so they only make sense after createGroup has succeeded.
     */
    private String groupId = "";
    /**
     * Trimmed text of the first post; button_next_post refuses to continue while it is empty.
     */
    private String welcomePostTest = "";
    /**
     * Search filter sent with every list request; "" means no filter. The search box's watcher
     * sets it and the tab switches clear it.
     */
    private String searchGroupText = "";
    /**
     * Id of the first post, set from the createGroupPost response and sent with the post image so
     * the image is attached to that post.
     */
    private String postId = "";
    private StudyGroupAdapter adapter;
    /**
     * Set true just before the details screen is opened after creating a group, so onResume
     * reloads My Groups from the first page when the user comes back.
     */
    private boolean isNavagatedViaCreateGroup = false;
    private boolean isPostImageAttached = false;
    /**
     * Which list is active: true for My Groups, false for Discovery. Search, refresh and paging
     * all branch on it to call getGroups or getDiscoveryGroups.
     */
    private boolean isMyGroupActive = true;
    /**
     * Gates scroll paging. A "No records" or null page clears it, after which reaching the bottom
     * only shows "No more groups."; every fresh load sets it back to true.
     */
    private boolean isLoadMoreBook = true;
    private InternetConnectionChecker internetConnectionChecker;
    private String deeplink = "";
    /**
     * Preset cover name ("coverone" to "coverfour") or "" for none or an uploaded image. Sent as
     * the third argument of updateGroupDescription and as GROUP_COLOR_CODE.
     */
    private String coverDefaultSelected = "";
    /**
     * Loaded once in init; slideIn and slideOut animate the wizard moving from one step layout to
     * the next.
     */
    private Animation slideIn, slideOut, backIn, backOut;
    /**
     * Provided by the host activity through setCustomSnackbar in onAttach; all error and info
     * snackbars go through it.
     */
    public SnackbarHelper customSnackBar;
    /**
     * Page counter kept alongside groupLoadFrom; reset to 1 on each fresh load and increased by 1
     * on each scroll page.
     */
    private int loadPageNo = 1;
    /**
     * Offset and page size sent to the list calls. Each scroll page adds 20 to the offset, so the
     * third page requests rows from 40 with length 20.
     */
    private int groupLoadFrom = 0, groupLoadLength = 20;
    /**
     * Becomes "postImage.jpg", the uploaded part's file name, after the post image upload
     * succeeds.
     */
    private String postImage = "";
    /**
     * Every row loaded so far for the current list, across pages. The adapter is always built from
     * this list, so it has to be cleared before any load that restarts from offset 0, or old rows
     * stay at the top.
     */
    private final List<StudyGroupDetails> groupDataListMain = new ArrayList<>();

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all setup
     * happens in onCreateView and init.
     */
    public WSStudyRoomFragment() {

    }

    /**
     * First wizard step. Sends name, privacy and access mode to GroupApi; on success stores
     * groupId and slides from the name form to the cover step. Failures are reported and leave the
     * form in place so the user can retry.
     */
    private void createGroup(String groupName, String privacyType, String testVisibility) {
        try {
            // The indicator may have been left GONE by an earlier callback, so it is made VISIBLE
            // before show() is called.
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();

            // Without a connection no request is made; only a snackbar is shown.
            if (internetConnectionChecker.isNetworkConnected(getActivity())) {
                GroupApi groupApi = new GroupApi();
                groupApi.createGroup(groupName, privacyType, testVisibility, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String resultString, int retCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        // Errors are reported the same way in every callback here: 401 goes to the
                        // helper's own error handling, 404 gets a fixed server-error snackbar, and
                        // any other code becomes a toast built by Utils from the code.
                        if (retCode == 401) {
                            customSnackBar.showError(retCode);
                        } else if(retCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, retCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int retCode) {
                        if (jsonObject != null) {
                            try {
                                // Success needs a "status" key equal to "success" ignoring case;
                                // anything else keeps the user on the name form with a snackbar.
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                    // optString gives "" when the key is missing, so later steps
                                    // would then send an empty group id.
                                    groupId = jsonObject.optString("groupId");
                                    loadingIndicatorView.hide();
                                    loadingIndicatorView.setVisibility(View.GONE);
                                    layoutCreateGroupCover.setVisibility(View.VISIBLE);

                                    // The cover step slides in from the right while the name form
                                    // slides out to the left, and the form is hidden right after
                                    // the animation starts.
                                    layoutCreateGroupCover.startAnimation(slideIn);
                                    layoutCreateGroupMain.startAnimation(slideOut);
                                    layoutCreateGroupMain.setVisibility(View.GONE);

                                    isCoverViseEnable = true;
                                    isFirstPostViewEnable = false;
                                    // The header tabs and search box are hidden while the wizard
                                    // is on screen.
                                    layoutMyGroupDiscoveryHeader.setVisibility(View.GONE);
                                    layoutSearchGroup.setVisibility(View.GONE);
                                } else {
                                    customSnackBar.show("Not able to create group now, Please try again.", Snackbar.LENGTH_SHORT);
                                }
                            } catch (Exception e) {
                                loadingIndicatorView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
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
     * Loads one page of discoverable groups at groupLoadFrom/groupLoadLength filtered by
     * searchGroupText. Each successful page replaces groupDataList, is appended to
     * groupDataListMain, and the adapter is rebuilt from the full list; an empty result shows the
     * empty state on the first page or ends paging on later ones.
     */
    private void getDiscoveryGroups() {
        try {

            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            if (internetConnectionChecker.isNetworkConnected(getActivity())) {
                GroupApi groupApi = new GroupApi();
                // Offsets and lengths are sent as strings; for the second page this is "20" and
                // "20".
                groupApi.getDiscoveryGroups(String.valueOf(groupLoadFrom), String.valueOf(groupLoadLength), searchGroupText, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String resultString, int retCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        // The bottom progress bar shown by scroll paging is hidden on failure and
                        // on success.
                        progressBar.setVisibility(View.GONE);

                        if (retCode == 401) {
                            customSnackBar.showError(retCode);
                        } else if(retCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, retCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int retCode) {
                        try {
                            loadingIndicatorView.hide();
                            loadingIndicatorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            //update the recyclerView with adapter
                            if (jsonObject != null) {
                                // A response whose status is "No records" (any case), or that has
                                // no status key, goes to the else branch below.
                                if (jsonObject.has("status") && !jsonObject.optString("status").equalsIgnoreCase("No records")) {
                                    // ServerResponseProcessingEngine supplies the groupsList
                                    // array; a null result is handled by the branch at the end of
                                    // this block.
                                    JSONArray groups = ServerResponseProcessingEngine.getJsonArray(jsonObject, "groupsList");

                                    if (groups != null) {
                                        // Only the page buffer is cleared; rows already in
                                        // groupDataListMain stay and this page is added after
                                        // them.
                                        groupDataList.clear();
                                        for (int position = 0; position < groups.length(); position++) {
                                            JSONObject groupObject = groups.getJSONObject(position);
                                            StudyGroupDetails studyGroupDetails = new StudyGroupDetails();
                                            // Entries without a groupName are skipped. For the
                                            // others every field below is read with getString, so
                                            // a missing key throws a JSONException and the catch
                                            // at the end stops parsing, leaving this page out of
                                            // the list.
                                            if (groupObject.has("groupName")) {
                                                // The id comes as a string and is parsed with
                                                // Integer.valueOf; a non-numeric id throws and is
                                                // caught the same way.
                                                studyGroupDetails.setId(Integer.valueOf(groupObject.getString("id")));
                                                studyGroupDetails.setGroupName(groupObject.getString("groupName"));
                                                studyGroupDetails.setColorCode(groupObject.getString("colorCode"));
                                                studyGroupDetails.setDescription(groupObject.getString("description"));
                                                studyGroupDetails.setPrivacyType(groupObject.getString("privacyType"));
                                                studyGroupDetails.setVisibility(groupObject.getString("visibility"));
                                                studyGroupDetails.setImage(groupObject.getString("image"));
                                                studyGroupDetails.setDateAdded(groupObject.getString("dateAdded"));
                                                studyGroupDetails.setMembersCount(groupObject.getString("membersCount"));
                                                // Discovery entries may lack userType, and then it
                                                // is stored as "" instead of throwing.
                                                if (groupObject.has("userType")){
                                                    studyGroupDetails.setUserType(groupObject.getString("userType"));
                                                }else{
                                                    studyGroupDetails.setUserType("");
                                                }
                                                studyGroupDetails.setPostCount(groupObject.getString("postCount"));

                                                groupDataList.add(studyGroupDetails);
                                            }
                                        }
                                        layoutEmptyCreateGroup.setVisibility(View.GONE);
                                        recyclerViewGroups.setVisibility(View.VISIBLE);
                                        layoutMyGroupDiscoveryHeader.setVisibility(View.VISIBLE);
                                        layoutSearchGroup.setVisibility(View.VISIBLE);
                                        // Discovery loads pass true here and My Groups loads pass
                                        // false.
                                        setDateIntoAdapter(groupDataList, true);
                                    } else {
                                        // With no array on the first page the empty state replaces
                                        // the list; on a later page the rows already shown stay
                                        // and paging stops.
                                        if (groupLoadFrom == 0) {
                                            layoutEmptyCreateGroup.setVisibility(View.VISIBLE);
                                            recyclerViewGroups.setVisibility(View.GONE);
                                        } else
                                            isLoadMoreBook = false;
                                    }
                                } else {
                                    // The first page with no records shows the empty state and
                                    // also stops paging; a later page only stops paging.
                                    if (groupLoadFrom == 0) {
                                        isLoadMoreBook = false;
                                        layoutEmptyCreateGroup.setVisibility(View.VISIBLE);
                                        recyclerViewGroups.setVisibility(View.GONE);
                                    } else
                                        isLoadMoreBook = false;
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
     * Loads one page of the user's own groups, with the same paging, search and empty-state rules
     * as getDiscoveryGroups. This is also the load that ends the pull-to-refresh spinner and the
     * shimmer placeholder started in init.
     */
    private void getGroups() {
        try {

            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            if (internetConnectionChecker.isNetworkConnected(getActivity())) {
                GroupApi groupApi = new GroupApi();
                groupApi.getMyGroups(String.valueOf(groupLoadFrom), String.valueOf(groupLoadLength), searchGroupText, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String resultString, int retCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        // The refresh spinner is stopped on failure too, or it would keep turning
                        // after an error.
                        swipeToRefresh.setRefreshing(false);

                        if (retCode == 401) {
                            customSnackBar.showError(retCode);
                        } else if(retCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, retCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int retCode) {
                        try {
                            loadingIndicatorView.hide();
                            loadingIndicatorView.setVisibility(View.GONE);
                            // The shimmer placeholder started by init is stopped on the first
                            // response, even when that response has no rows.
                            shimmerLoadingLayout.stopShimmer();
                            shimmerLoadingLayout.setVisibility(View.GONE);
                            swipeToRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            //update the recyclerView with adapter
                            if (jsonObject != null) {
                                if (jsonObject.has("status") && !jsonObject.optString("status").equalsIgnoreCase("No records")) {
                                    JSONArray groups = ServerResponseProcessingEngine.getJsonArray(jsonObject, "groupsList");

                                    if (groups != null) {
                                        groupDataList.clear();
                                        for (int position = 0; position < groups.length(); position++) {
                                            JSONObject groupObject = groups.getJSONObject(position);
                                            StudyGroupDetails studyGroupDetails = new StudyGroupDetails();
                                            if (groupObject.has("groupName")) {
                                                studyGroupDetails.setId(Integer.valueOf(groupObject.getString("id")));
                                                studyGroupDetails.setGroupName(groupObject.getString("groupName"));
                                                studyGroupDetails.setColorCode(groupObject.getString("colorCode"));
                                                studyGroupDetails.setDescription(groupObject.getString("description"));
                                                studyGroupDetails.setPrivacyType(groupObject.getString("privacyType"));
                                                studyGroupDetails.setVisibility(groupObject.getString("visibility"));
                                                studyGroupDetails.setImage(groupObject.getString("image"));
                                                studyGroupDetails.setDateAdded(groupObject.getString("dateAdded"));
                                                studyGroupDetails.setMembersCount(groupObject.getString("membersCount"));
                                                // Unlike discovery, userType is read with getString,
                                                // so a My Groups entry without it throws and the
                                                // catch stops parsing that page.
                                                studyGroupDetails.setUserType(groupObject.getString("userType"));
                                                studyGroupDetails.setPostCount(groupObject.getString("postCount"));

                                                groupDataList.add(studyGroupDetails);
                                            }
                                        }
                                        // The list area is made visible again because the wizard
                                        // screens hide it.
                                        layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                                        layoutMyGroupDiscoveryHeader.setVisibility(View.VISIBLE);
                                        layoutSearchGroup.setVisibility(View.VISIBLE);
                                        setDateIntoAdapter(groupDataList, false);
                                    } else {
                                        if (groupLoadFrom == 0) {
                                            layoutEmptyCreateGroup.setVisibility(View.VISIBLE);
                                            recyclerViewGroups.setVisibility(View.GONE);
                                        } else
                                            isLoadMoreBook = false;
                                    }
                                } else {
                                    if (groupLoadFrom == 0) {
                                        isLoadMoreBook = false;
                                        layoutEmptyCreateGroup.setVisibility(View.VISIBLE);
                                        recyclerViewGroups.setVisibility(View.GONE);
                                    } else
                                        isLoadMoreBook = false;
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
     * Closes the soft keyboard for the given activity; a null activity or a missing input service
     * throws inside the try and is only logged.
     */
    private void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            // Flag 0 asks for the keyboard to be hidden with no extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreateView once the views are bound. Starts the shimmer, sets up the list,
     * creates the network checker and animations, sets the privacy radio buttons to their Public
     * default, and installs the listeners for privacy, access mode, search, pull-to-refresh and
     * scroll paging.
     */
    private void init() {
        try {
            shimmerLoadingLayout.setVisibility(View.VISIBLE);
            shimmerLoadingLayout.startShimmer();
            // use a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            recyclerViewGroups.setLayoutManager(layoutManager);
            recyclerViewGroups.setHasFixedSize(false);
            layoutEmptyCreateGroup.setVisibility(View.GONE);

            // Must be created here, before any load: every network method except updateFirstPost
            // and uploadPostWithImage calls it.
            internetConnectionChecker = new InternetConnectionChecker();
            slideIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right);
            slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_left);
            backIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_right_in);
            backOut = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_right_out);

            hideKeyboard(getActivity());
            // Each colour list has a single state_enabled entry, so its one colour applies
            // whenever the button is enabled. Grey and red are used for the radio circles; grey
            // and white for the compound drawables.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                };

            int[] colors = new int[]{
                    getResources().getColor(R.color.light_grey),
            };
            ColorStateList myColorsDeActive = new ColorStateList(states, colors);

            int[][] states1 = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            int[] colors1 = new int[]{
                    getResources().getColor(R.color.main_theme_red),
            };
            ColorStateList myColorsActive = new ColorStateList(states1, colors1);

            int[][] states11 = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            int[] colors11 = new int[]{
                    getResources().getColor(R.color.light_grey),
            };
            ColorStateList myColorsDeActiveDrawable = new ColorStateList(states11, colors11);

            int[][] states111 = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
            };

            int[] colors111 = new int[]{
                    getResources().getColor(R.color.white),
            };
            ColorStateList myColorsActiveDrawable = new ColorStateList(states111, colors111);

            // Public is checked by default, matching the default privacyMode, and the access-mode
            // row stays hidden until Private is chosen.
            radioButtonPublic.setChecked(true);
            radioButtonPublic.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            radioButtonPrivate.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));

            radioButtonPublic.setBackground(getActivity().getDrawable(R.drawable.radio_flat_selector));
            radioButtonPrivate.setButtonTintList(myColorsDeActive);
            radioButtonPublic.setButtonTintList(myColorsActive);

            radioButtonPublic.setPadding(0, 0, 10, 0);
            radioButtonPrivate.setPadding(0, 0, 10, 0);

            // Compound-drawable tint lists only exist from API 23, so older devices keep the
            // default drawable colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                radioButtonPrivate.setCompoundDrawableTintList(myColorsDeActiveDrawable);
                radioButtonPublic.setCompoundDrawableTintList(myColorsActiveDrawable);
            }
            // Swaps the active and inactive styles between Public and Private and keeps
            // privacyMode and privateAccessMode in step with the checked button.
            radioGroupPrivacy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    boolean isChecked = ((RadioButton) rg.findViewById(checkedId)).isChecked();
                    switch (checkedId) {
                        case R.id.radioButton_private: {
                            // Choosing Private resets the access mode to "visible", the same value
                            // as the preselected Visible option, so the form is valid without
                            // touching the second group.
                            privacyMode = "private";
                            privateAccessMode = "visible";

                            radioButtonPrivate.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            radioButtonPublic.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));

                            radioButtonPrivate.setBackground(getActivity().getDrawable(R.drawable.radio_flat_selector));
                            radioButtonPublic.setButtonTintList(myColorsDeActive);
                            radioButtonPrivate.setButtonTintList(myColorsActive);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                radioButtonPrivate.setCompoundDrawableTintList(myColorsActiveDrawable);
                                radioButtonPublic.setCompoundDrawableTintList(myColorsDeActiveDrawable);
                            }
                            radioButtonPublic.setPadding(0, 0, 10, 0);
                            radioButtonPrivate.setPadding(0, 0, 10, 0);

                            // The visible/hidden choice is shown only for private groups.
                            radioGroupPrivacyVisble.setVisibility(View.VISIBLE);
                            break;
                        }
                        case R.id.radioButton_public: {
                            privacyMode = "public";
                            privateAccessMode = "";

                            radioButtonPublic.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            radioButtonPrivate.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));

                            radioButtonPublic.setBackground(getActivity().getDrawable(R.drawable.radio_flat_selector));
                            radioButtonPrivate.setButtonTintList(myColorsDeActive);
                            radioButtonPublic.setButtonTintList(myColorsActive);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                radioButtonPrivate.setCompoundDrawableTintList(myColorsDeActiveDrawable);
                                radioButtonPublic.setCompoundDrawableTintList(myColorsActiveDrawable);
                            }

                            radioButtonPublic.setPadding(0, 0, 10, 0);
                            radioButtonPrivate.setPadding(0, 0, 10, 0);

                            // Hiding the access-mode group after clearing privateAccessMode means
                            // a later switch back to Private starts again from "visible".
                            radioGroupPrivacyVisble.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
            });

            // Visible starts checked; the two buttons use custom active and default drawables
            // instead of the platform radio circle.
            radioButtonPtiviteVisible.setChecked(true);
            radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_active);
            radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_default);

            // Stores "visible" or "hidden" and swaps the two drawables so only the chosen option
            // looks active.
            radioGroupPrivacyVisble.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioButton_ptivite_visible: {
                            privateAccessMode = "visible";

                            radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_active);
                            radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_default);

                            break;
                        }
                        case R.id.radioButton_private_hidden: {
                            privateAccessMode = "hidden";

                            radioButtonPrivateHidden.setButtonDrawable(R.drawable.radio_button_active);
                            radioButtonPtiviteVisible.setButtonDrawable(R.drawable.radio_button_default);

                            break;
                        }
                    }
                }
            });

            // Runs a search on each text change whose length matches one of the rules below,
            // always restarting the current tab from offset 0 with an emptied groupDataListMain.
            autocompleteTextViewSearchGroup.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Searches when the text is exactly 4 characters long (more than 3, less than
                    // 5). Typing "math" searches; "mat" does not, and neither does anything from 5
                    // to 8 characters.
                    if (s != null && s.toString().length() > 3 && s.toString().length() < 5) {
                        if (isNetworkAvailable()) {
                            searchGroupText = s.toString();
                            loadPageNo = 1;
                            groupLoadFrom = 0;
                            groupDataListMain.clear();
                            if (isMyGroupActive) {
                                getGroups();
                            } else {
                                getDiscoveryGroups();
                            }

                        } else {
                            Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (s != null && s.toString().length() > 8) {
                        if (isNetworkAvailable()) {
                            searchGroupText = s.toString();
                            loadPageNo = 1;
                            groupLoadFrom = 0;
                            groupDataListMain.clear();
                            if (isMyGroupActive) {
                                getGroups();
                            } else {
                                getDiscoveryGroups();
                            }

                        } else {
                            Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
                        }
                    } else if (s != null && s.toString().length() == 0) {
                        if (isNetworkAvailable()) {
                            hideKeyboard(getActivity());
                            loadPageNo = 1;
                            groupLoadFrom = 0;
                            groupLoadLength = 20;
                            groupDataListMain.clear();
                            autocompleteTextViewSearchGroup.clearFocus();
                            // searchGroupText is cleared before the load so the reload requests
                            // the unfiltered list.
                            if (isMyGroupActive && !searchGroupText.isEmpty()) {
                                searchGroupText = "";
                                getGroups();
                            } else if (!searchGroupText.isEmpty()) {
                                searchGroupText = "";
                                getDiscoveryGroups();
                            }

                        } else {
                            Toast.makeText(mContext, "No network available.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Pull-to-refresh restarts the active tab from offset 0: paging state is reset, rows
            // are cleared and the tab titles are recoloured. Only the My Groups branch also hides
            // the empty state and shows the list.
            swipeToRefresh.setOnRefreshListener(() -> {
                if (isMyGroupActive) {
                    isMyGroupActive = true;
                    loadPageNo = 1;
                    groupLoadFrom = 0;
                    groupLoadLength = 20;
                    isLoadMoreBook = true;
                    groupDataListMain.clear();
                    textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
                    textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));

                    layoutEmptyCreateGroup.setVisibility(View.GONE);
                    recyclerViewGroups.setVisibility(View.VISIBLE);

                    getGroups();
                } else {
                    isMyGroupActive = false;
                    loadPageNo = 1;
                    groupLoadFrom = 0;
                    groupLoadLength = 20;
                    isLoadMoreBook = true;
                    groupDataListMain.clear();
                    textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));
                    textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
                    getDiscoveryGroups();
                }
            });

            // Paging is driven by the outer scroll view, not by the RecyclerView, because the list
            // sits inside it.
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    try {
                        // on scroll change we are checking when users scroll as bottom.
                        if (scrollY == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                            // in this method we are incrementing page number,
                            // making progress bar visible and calling get data method.
                            if (isMyGroupActive) {
                                // The check above fires only when the scroll position equals the
                                // content height minus the viewport height: content 3000 px tall
                                // in a 1200 px view triggers at scrollY 1800.
                                if (isLoadMoreBook) {
                                    loadPageNo = loadPageNo + 1;
                                    // Offset moves by a fixed 20 per page: 0, 20, 40 and so on,
                                    // matching groupLoadLength.
                                    groupLoadFrom = groupLoadFrom + 20;
                                    groupLoadLength = 20;
                                    progressBar.setVisibility(View.VISIBLE);
                                    getGroups();
                                } else {
                                    customSnackBar.show("No more groups.", Snackbar.LENGTH_SHORT);
                                }
                            } else {
                                if (isLoadMoreBook) {
                                    loadPageNo = loadPageNo + 1;
                                    groupLoadFrom = groupLoadFrom + 20;
                                    groupLoadLength = 20;
                                    progressBar.setVisibility(View.VISIBLE);
                                    getDiscoveryGroups();
                                } else {
                                    customSnackBar.show("No more groups.", Snackbar.LENGTH_SHORT);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cover upload with coverPicturePath when a connection is available; the task
     * itself uses imageBitMap or coverOutputFile, not this path.
     */
    private void postGroupCover() {
        try {

            if (internetConnectionChecker.isNetworkConnected(getActivity())) {
                new UpdateCoverImage().execute(coverPicturePath);
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the chosen cover as a multipart POST to groups/addGroupCoverImage on a background
     * thread. On success the wizard moves to the first-post step and the description is saved; on
     * failure a toast is shown and the user stays on the cover step.
     */
    private class UpdateCoverImage extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the upload starts.
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            URL serverUrl;
            HttpURLConnection connection;
            String boundary = "*****";
            OutputStream outputStream;
            Boolean result = false;
            try {
                // The endpoint is built from ApiEndpoints.securityBaseUrl, so it follows the
                // configured server.
                serverUrl = new URL(ApiEndpoints.securityBaseUrl + "groups/addGroupCoverImage");
                connection = (HttpURLConnection) serverUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                // This Content-Type with a fixed boundary is replaced further down by the
                // builder's own content type and boundary, which are the ones the body actually
                // uses.
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The request is authorised with the access token kept in the library's
                // preferences.
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                // A read timeout of 30 s and a connect timeout of 16 s; running past either throws
                // and the catch below sets the result.
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bitmap;
                // The in-memory bitmap from the last pick is used first; the output file is
                // decoded only when none is held.
                if(imageBitMap == null){
                    bitmap = BitmapFactory.decodeFile(String.valueOf(coverOutputFile));
                }else{
                    bitmap=imageBitMap;
                }
                // The image is always sent as JPEG at quality 70, whatever format was picked.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                byte[] imageFileData = bos.toByteArray();

                // Two parts: "file" carrying the JPEG bytes named coverImage.jpg, and "groupId"
                // holding the id from createGroup.
                builder.addPart("file", new ByteArrayBody(imageFileData, "coverImage.jpg"));
                StringBody contentBody = new StringBody(groupId, ContentType.TEXT_PLAIN);
                builder.addPart("groupId", contentBody);
                org.apache.http.HttpEntity entity = builder.build();
                // The length and content type come from the built entity so the headers match the
                // exact body written below.
                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                // The whole body is written and the stream closed before the response code is
                // read.
                outputStream = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                outputStream.close();

                connection.connect();

                int responseCode = connection.getResponseCode();
                // Both 200 and 302 go on to parse the body as JSON; any other code gives false
                // without reading it.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Read data from the InputStream
                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    JSONObject jsonObject = new JSONObject(readStream(inputStream));
                    if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                        // Only the file name is stored, not a server path; it is later passed as
                        // COVER_IMAGE.
                        coverImage = "coverImage.jpg";
                        result = true;
                    } else
                        result = false;


                } else
                    result = false;

            } catch (Exception exception) {
                // From API 21 on any exception gives false; on older versions only a
                // ProtocolException gives true.
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? false : exception instanceof ProtocolException;
                Log.e(TAG, exception.getMessage());
            }
            return result;
        }

        /**
         * Reads the response body line by line and joins the lines with no separator; a body split
         * across the lines { and "status":"success"} becomes a single string that still parses as
         * JSON.
         */
        private String readStream(InputStream is) {

            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            } finally {
                // The reader is closed in finally so the connection stream is released even after
                // a read error.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Boolean object) {
            // Runs on the main thread with the result of doInBackground; a null or false result
            // gives the failure toast.
            loadingIndicatorView.hide();
            if (object != null && object) {
                Toast.makeText(getActivity(), "Updated Cover image successfully.", Toast.LENGTH_SHORT).show();

                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.VISIBLE);
                layoutCreateGroupPost.startAnimation(slideIn);
                layoutCreateGroupCover.startAnimation(slideOut);
                layoutCreateGroupCover.setVisibility(View.GONE);

                isCoverViseEnable = false;
                isFirstPostViewEnable = true;
                // After the image is stored the description is also saved. coverDefaultSelected is
                // "" here, because picking an upload cleared it.
                setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());

            } else {
                Toast.makeText(getActivity(), "Couldn't upload cover image! Please try after some time.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Appends the new page to groupDataListMain and replaces the adapter with a new one built from
     * the full list, then stops the shimmer and the refresh spinner. The adapter is given this
     * fragment, and the flag is true for discovery pages and false for My Groups pages.
     */
    private void setDateIntoAdapter(List<StudyGroupDetails> groupDataList, boolean isMyGroupTabSelected) {
        try {
            // Create and set the adapter for the RecyclerView.
            groupDataListMain.addAll(groupDataList);
            adapter = new StudyGroupAdapter(getActivity(), this);
            adapter.setEntries(groupDataListMain, isMyGroupTabSelected);
            // Allows up to 20 recycled views for view type 0 and then empties the pool, so no
            // views from the old adapter are reused by the new one.
            recyclerViewGroups.getRecycledViewPool().setMaxRecycledViews(0, 20);
            recyclerViewGroups.getRecycledViewPool().clear();
            recyclerViewGroups.setAdapter(adapter);
            shimmerLoadingLayout.stopShimmer();
            shimmerLoadingLayout.setVisibility(View.GONE);
            swipeToRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the group description and the preset cover name; on success shows the first-post step
     * and hides the other wizard steps and the list.
     */
    private void setGroupDescription(String groupId, String description) {
        try {

            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            if (internetConnectionChecker.isNetworkConnected(getActivity())) {
                GroupApi groupApi = new GroupApi();
                // coverDefaultSelected goes along, so a preset cover chosen in the cover step is
                // saved by this call rather than by an upload.
                groupApi.updateGroupDescription(groupId, description, coverDefaultSelected, new ResultListener() {
                    @Override
                    public void onWSResultFailed(String resultString, int retCode) {
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (retCode == 401) {
                            customSnackBar.showError(retCode);
                        } else if(retCode == 404) {
                            customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                        } else {
                            Utils.showErrorToast(mContext, retCode);
                        }
                    }

                    @Override
                    public void onWSResultSuccess(JSONObject jsonObject, int retCode) {
                        try {
                            loadingIndicatorView.setVisibility(View.GONE);
                            if (jsonObject != null) {
                                if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                    // The post step is shown without animation here, unlike the
                                    // move after an image upload.
                                    layoutCreateGroupMain.setVisibility(View.GONE);
                                    layoutCreateGroupCover.setVisibility(View.GONE);
                                    layoutCreateGroupPost.setVisibility(View.VISIBLE);
                                    layoutGroupListAndSearch.setVisibility(View.GONE);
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
     * Posts the welcome text to the new group. On success stores postId and either uploads the
     * picked post image, which opens the details screen when it finishes, or opens the details
     * screen straight away.
     */
    private void updateFirstPost() {
        try {

            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.setVisibility(View.VISIBLE);
            }
            loadingIndicatorView.show();
            GroupApi groupApi = new GroupApi();
            // The post is tied to groupId, so createGroup must have succeeded first.
            groupApi.createGroupPost(groupId, welcomePostTest, new ResultListener() {
                @Override
                public void onWSResultFailed(String resultString, int retCode) {
                    loadingIndicatorView.setVisibility(View.GONE);
                    if (retCode == 401) {
                        customSnackBar.showError(retCode);
                    } else if(retCode == 404) {
                        customSnackBar.show("Server error! please try after some time.", Snackbar.LENGTH_SHORT);
                    } else {
                        Utils.showErrorToast(getActivity(), retCode);
                    }
                }

                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int retCode) {
                    try {
                        loadingIndicatorView.hide();
                        loadingIndicatorView.setVisibility(View.GONE);
                        if (jsonObject != null) {
                            if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                                GroupPostRef groupPostRef = new GroupPostRef();
                                groupPostRef.setGroupId(jsonObject.optString("groupId"));
                                groupPostRef.setPostId(jsonObject.optString("postId"));
                                // postId must be stored before uploadPostWithImage, because the
                                // image upload sends it to link the image to this post.
                                postId = jsonObject.optString("postId");

                                // The text box is emptied only after the server has accepted the
                                // post.
                                editTextFirstPost.setText("");
                                hideKeyboard(getActivity());

                                // isPostImageAttached is set by a successful post-image pick and
                                // cleared by the clear button or the too-large dialog.
                                if (isPostImageAttached) {
                                    uploadPostWithImage();
                                } else {
                                    layoutCreateGroupMain.setVisibility(View.GONE);
                                    layoutCreateGroupCover.setVisibility(View.GONE);
                                    layoutCreateGroupPost.setVisibility(View.GONE);
                                    layoutGroupListAndSearch.setVisibility(View.GONE);

                                    // Tells onResume to reload My Groups from the first page when
                                    // the user returns from the details screen.
                                    isNavagatedViaCreateGroup = true;

                                    Intent grpActivity = new Intent(getActivity(), StudyGroupDetailsActivity.class);
                                    grpActivity.putExtra("GROUP_ID", groupId);
                                    grpActivity.putExtra("GROUP_NAME", groupName);
                                    grpActivity.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                                    grpActivity.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                                    grpActivity.putExtra("USER_TYPE", "admin");
                                    grpActivity.putExtra("COVER_IMAGE", coverImage);
                                    grpActivity.putExtra("FROM_TAB", isMyGroupActive);
                                    // Opened for a result so onActivityResult can react to
                                    // EDIT_GROUP_RETURN.
                                    startActivityForResult(grpActivity, EDIT_GROUP_RETURN);
                                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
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
     * Starts UpdatePostImage with postPicturePath when the device reports an active connection.
     */
    private void uploadPostWithImage() {
        try {

            if (isNetworkAvailable()) {
                new UpdatePostImage().execute(postPicturePath);
            } else {
                customSnackBar.show("Please check your Internet connection.", Snackbar.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the first post's image as a multipart POST to groups/createPostImgFileForGroup, tied
     * to groupId and postId. On success it closes the wizard and opens the new group's details
     * screen, just as a post without an image does.
     */
    private class UpdatePostImage extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (!loadingIndicatorView.isShown()) {
                loadingIndicatorView.show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            URL serverUrl;
            HttpURLConnection connection;
            String boundary = "*****";
            OutputStream outputStream;
            Boolean result = false;
            try {
                serverUrl = new URL(ApiEndpoints.securityBaseUrl + "groups/createPostImgFileForGroup");
                connection = (HttpURLConnection) serverUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("X-Auth-Token", Mellevo.getInstance().getWonderPrefs().getAccessToken());
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setReadTimeout(30000);
                connection.setConnectTimeout(16000);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap bitmap;

                // As in the cover upload, the last picked bitmap is used and the file is decoded
                // only when none is held in memory.
                if(imageBitMap == null){
                    bitmap = BitmapFactory.decodeFile(String.valueOf(postOutputFile));
                }else{
                    bitmap=imageBitMap;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                byte[] imageFileData = bos.toByteArray();

                // Four parts: the JPEG bytes named postImage.jpg, a "type" of "image", the groupId
                // and the postId from updateFirstPost.
                builder.addPart("file", new ByteArrayBody(imageFileData, "postImage" + ".jpg"));
                StringBody contentBody = new StringBody("image", ContentType.TEXT_PLAIN);
                builder.addPart("type", contentBody);

                StringBody contentBodyGroupId = new StringBody(groupId, ContentType.TEXT_PLAIN);
                builder.addPart("groupId", contentBodyGroupId);

                StringBody contentBodyPostId = new StringBody(postId, ContentType.TEXT_PLAIN);
                builder.addPart("postId", contentBodyPostId);

                org.apache.http.HttpEntity entity = builder.build();

                connection.addRequestProperty("Content-length", entity.getContentLength() + "");
                connection.setRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
                //open and get the OutputStream object
                outputStream = connection.getOutputStream();
                entity.writeTo(connection.getOutputStream());
                outputStream.close();

                connection.connect();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // Read data from the InputStream
                    BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                    JSONObject jsonObject = new JSONObject(readStream(inputStream));
                    if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("success")) {
                        postImage = "postImage.jpg";
                        result = true;
                    } else
                        result = false;


                } else
                    result = false;

            } catch (Exception exception) {
                // doInBackground runs off the main thread, so the indicator is hidden through
                // post, which runs the action on the view's UI thread.
                loadingIndicatorView.post(() -> {
                    loadingIndicatorView.hide();
                    loadingIndicatorView.setVisibility(View.GONE);
                });
                // Same rule as the cover upload: false from API 21 on, and on older versions true
                // only for a ProtocolException.
                result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? false : exception instanceof ProtocolException;
            }
            return result;
        }

        private String readStream(InputStream is) {

            StringBuilder sb = new StringBuilder();
            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Boolean object) {
            try {
                loadingIndicatorView.hide();
                // A null or false result keeps the user on the post step with a failure toast; the
                // post text itself was already created.
                if (object != null && object) {
                    Toast.makeText(getActivity(), "Posted successfully.", Toast.LENGTH_SHORT).show();

                    layoutCreateGroupMain.setVisibility(View.GONE);
                    layoutCreateGroupCover.setVisibility(View.GONE);
                    layoutCreateGroupPost.setVisibility(View.GONE);
                    layoutGroupListAndSearch.setVisibility(View.GONE);

                    // Marks the return path so onResume reloads My Groups after the details screen
                    // closes.
                    isNavagatedViaCreateGroup = true;

                    Intent grpActivity = new Intent(getActivity(), StudyGroupDetailsActivity.class);
                    grpActivity.putExtra("GROUP_ID", groupId);
                    grpActivity.putExtra("GROUP_NAME", groupName);
                    // This intent also carries the preset cover name as GROUP_COLOR_CODE.
                    grpActivity.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                    grpActivity.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                    grpActivity.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                    grpActivity.putExtra("USER_TYPE", "admin");
                    grpActivity.putExtra("COVER_IMAGE", coverImage);
                    grpActivity.putExtra("FROM_TAB", isMyGroupActive);
                    startActivityForResult(grpActivity, EDIT_GROUP_RETURN);
                    getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else {
                    Toast.makeText(getActivity(), "Couldn't upload post image! Please try after some time.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks the create form before calling createGroup. The name must be non-empty and not the
     * literal text "null"; a private group also needs an access mode. Each failed rule shows its
     * own snackbar and sends nothing.
     */
    private void validateCreateGroup() {
        // The entered name is trimmed, so a name of only spaces counts as empty.
        groupName = textViewGroupName.getText().toString().trim();
        if (groupName != null && !groupName.isEmpty() && !groupName.equalsIgnoreCase("null")) {
            if (privacyMode != null && !privacyMode.isEmpty() && !privacyMode.equalsIgnoreCase("null")) {
                // Matches both "private" and "Private"; any other value, including the initial
                // "Public", takes the public branch, which sends privateAccessMode as it stands.
                if (privacyMode.equalsIgnoreCase("private")) {
                    if (privateAccessMode != null && !privateAccessMode.isEmpty() && !privateAccessMode.equalsIgnoreCase("null")) {
                        // Pull-to-refresh, disabled when the form opened, is enabled again once a
                        // valid request is about to be sent.
                        swipeToRefresh.setEnabled(true);
                        createGroup(groupName, privacyMode, privateAccessMode);
                    } else {
                        customSnackBar.show("Please Set Your Private Group Access Mode.", Snackbar.LENGTH_SHORT);
                    }
                } else {
                    swipeToRefresh.setEnabled(true);
                    createGroup(groupName, privacyMode, privateAccessMode);
                }
            } else {
                customSnackBar.show("Please Set Your Privacy.", Snackbar.LENGTH_SHORT);
            }
        } else {
            customSnackBar.show("Please Enter Group Name.", Snackbar.LENGTH_SHORT);
            textViewGroupName.setError("Please Enter Group Name.");
        }
    }

    /**
     * Returns true only when there is an active network that reports itself connected; no active
     * network gives false. Throws if the fragment is not attached to an activity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Handles the three request codes: cover pick, post-image pick and return from the details
     * screen. Any other code, or a cancelled pick, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The cover branch runs only for an OK result with a content URI; a cancelled pick
            // leaves the previous cover as it was.
            if (requestCode == GET_FROM_GALLERY_COVER && resultCode == Activity.RESULT_OK) {
                if (null != data && null != data.getData()) {
                    Uri selectedImage = data.getData();
                    try {

                        // The whole image is decoded at full size before the size check, so the
                        // check limits what is kept rather than what is read.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);

                        if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {
                            // to avoid big images
                            customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                                customSnackBar.dismiss();
                                // The warning's OK action resets the cover state so no image
                                // counts as attached.
                                isImageAttached = false;
                                editTextImageCover.setText("");
                            });
                        } else {
                            // Kept for UpdateCoverImage, which compresses it again at quality 70
                            // when sending.
                            imageBitMap = bitmap;
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                            Drawable dr = new BitmapDrawable(getActivity().getResources(), bitmap);
                            // The three characters "abc" are fully covered by an ImageSpan, so the
                            // edit text shows the picture, scaled to 800 × 300 px, instead of the
                            // text.
                            SpannableString ss1 = new SpannableString("abc");
                            dr.setBounds(0, 0, 800, 300);
                            ss1.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            isImageAttached = true;
                            editTextImageCover.setText(ss1);

                            // Asks the provider for the image's DATA column to get a file-system
                            // path; providers without that column leave coverPicturePath
                            // unchanged.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            // Get the cursor
                            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);

                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // A column index of -1 means the column is absent, and then the
                                // cursor is left open and no output file is set.
                                if (columnIndex > -1) {
                                    coverPicturePath = cursor.getString(columnIndex);
                                    cursor.close();

                                    // The output file is in the app's private "profileImages"
                                    // directory, created by getDir if missing.
                                    ContextWrapper cw = new ContextWrapper(getContext());
                                    File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                                    coverOutputFile = new File(directory, "cropped" + ".png");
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
                }
            } else if (requestCode == GET_FROM_GALLERY_POST && resultCode == Activity.RESULT_OK) {
                // Let's read picked image data - its URI
                frameImageLayoutPost.setVisibility(View.VISIBLE);
                Uri pickedImage = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), pickedImage);

                    if (bitmap.getByteCount() > MAX_BITMAP_SIZE) {
                        // to avoid big images
                        customSnackBar.showWithAction("Too large image, Please try with small in size.", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                            Log.e(TAG, "Video not found.");
                            customSnackBar.dismiss();
                            isPostImageAttached = false;
                            frameImageLayoutPost.setVisibility(View.GONE);
                            editTextImagePost.setText("");
                        });
                    } else {
                        // Both pick branches write the same imageBitMap field, so the last image
                        // picked is the one either upload sends.
                        imageBitMap = bitmap;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        Drawable dr = new BitmapDrawable(getActivity().getResources(), bitmap);
                        SpannableString ss1 = new SpannableString("abc");
                        dr.setBounds(0, 0, 800, 300);
                        ss1.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BASELINE), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // This flag is what updateFirstPost checks to decide whether to run
                        // UpdatePostImage.
                        isPostImageAttached = true;
                        editTextImagePost.setText(ss1);

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getActivity().getContentResolver().query(pickedImage,
                                filePathColumn, null, null, null);

                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex > -1) {
                                postPicturePath = cursor.getString(columnIndex);
                                cursor.close();

                                ContextWrapper cw = new ContextWrapper(getContext());
                                File directory = cw.getDir("profileImages", Context.MODE_PRIVATE);
                                // The same file name as the cover output, so a post pick points
                                // both output fields at one file.
                                postOutputFile = new File(directory, "cropped" + ".png");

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
            }  else if (requestCode == EDIT_GROUP_RETURN) {
                // The flag is reset as soon as it is read, so one update triggers only one reload,
                // which always shows My Groups from the first page.
                if (WonderPublishApplication.isUpdating) {
                    WonderPublishApplication.isUpdating = false;
                    isMyGroupActive = true;
                    loadPageNo = 1;
                    groupLoadFrom = 0;
                    groupLoadLength = 20;
                    isLoadMoreBook = true;
                    groupDataListMain.clear();
                    textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
                    textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));

                    layoutEmptyCreateGroup.setVisibility(View.GONE);
                    recyclerViewGroups.setVisibility(View.VISIBLE);

                    getGroups();
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs before onCreateView. If the host is not a WSLandingActivity the cast throws, the catch
     * logs it, and customSnackBar stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            ((WSLandingActivity) getActivity()).setClickIdentifyListoner(this);
            setCustomSnackbar(((WSLandingActivity) getActivity()).customSnackBar);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One ButterKnife handler for all clickable views listed here; the switch on the view id picks
     * the action.
     */
    @OnClick({R.id.textView_my_group, R.id.textView_discovery_group, R.id.image_attach_answer,
            R.id.imageView_group_cover_upload, R.id.imageView_group_cover_back,
            R.id.button_cover_color_one, R.id.button_cover_color_two, R.id.button_cover_color_three,
            R.id.button_cover_color_four, R.id.button_next_cover, R.id.button_close_cover,
            R.id.button_skip_cover, R.id.imageView_group_post_back, R.id.button_next_post,
            R.id.button_skip_post, R.id.imageView_create_group_empty, R.id.button_create_group_main,
            R.id.button_close_first_post, R.id.button_close_group_create, R.id.clear_image_cover , R.id.clear_image_post})
    public void onClick(View view) {
        switch (view.getId()) {
            // Switching to My Groups resets paging, clears the rows and the search text and box,
            // recolours the tab titles, and loads from offset 0.
            case R.id.textView_my_group: {
                isMyGroupActive = true;
                loadPageNo = 1;
                groupLoadFrom = 0;
                groupLoadLength = 20;
                isLoadMoreBook = true;
                groupDataListMain.clear();
                hideKeyboard(getActivity());
                searchGroupText = "";
                autocompleteTextViewSearchGroup.clearFocus();
                // Setting the text to "" fires the search watcher's empty branch, but
                // searchGroupText was cleared just above, so that branch sends no second request.
                autocompleteTextViewSearchGroup.setText("");
                textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
                textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));

                layoutEmptyCreateGroup.setVisibility(View.GONE);
                recyclerViewGroups.setVisibility(View.VISIBLE);

                getGroups();
                break;
            }
            // Switching to Discovery resets the same state and loads discoverable groups. The
            // empty-state view is not hidden here; the discovery load hides it when rows arrive.
            case R.id.textView_discovery_group: {
                isMyGroupActive = false;
                loadPageNo = 1;
                groupLoadFrom = 0;
                groupLoadLength = 20;
                isLoadMoreBook = true;
                groupDataListMain.clear();
                hideKeyboard(getActivity());
                searchGroupText = "";
                autocompleteTextViewSearchGroup.clearFocus();
                autocompleteTextViewSearchGroup.setText("");
                textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));
                textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));

                getDiscoveryGroups();
                break;
            }
            case R.id.image_attach_answer: {
                try {
                    // Post images are picked from the user's photos on external storage, while cover
                    // images use a chooser that also offers them.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, GET_FROM_GALLERY_POST);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Selecting an uploaded cover clears any preset (coverDefaultSelected becomes "") and
            // sets isCoverImageUploaded, which makes button_next_cover go through the multipart
            // upload.
            case R.id.imageView_group_cover_upload: {
                try {
                    editTextImageCover.setVisibility(View.VISIBLE);
                    imageViewGroupCover.setVisibility(View.GONE);
                    isCoverColorUploaded = false;
                    isCoverImageUploaded = true;
                    clearImageCover.setVisibility(View.VISIBLE);
                    imageViewGroupCoverUpload.setVisibility(View.GONE);
                    textViewUploadeCover.setVisibility(View.GONE);
                    coverDefaultSelected = "";
                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    photoPickerIntent.setType("image/*");

                    Intent photoGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    //pick image from gallery

                    photoGalleryIntent.setType("image/*");
                    Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Select Image");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoGalleryIntent});
                    startActivityForResult(chooserIntent, GET_FROM_GALLERY_COVER);
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Leaves the cover step and returns to the list; the group created in the first step
            // stays on the server.
            case R.id.imageView_group_cover_back: {
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupMain.setVisibility(View.GONE);

                isCoverViseEnable = false;
                isFirstPostViewEnable = false;

                layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                break;
            }
            // Each preset button shows its drawable as the cover preview and sets
            // coverDefaultSelected to the matching name, which setGroupDescription then sends. The
            // four cases differ only in that name.
            case R.id.button_cover_color_one: {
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
            }
            case R.id.button_cover_color_two: {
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
            }
            case R.id.button_cover_color_three: {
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
            }
            case R.id.button_cover_color_four: {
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
            }
            case R.id.button_next_cover: {
                // An uploaded image goes through the multipart upload, which then updates the
                // description. A preset colour, or no choice at all, only updates the description
                // and sends coverDefaultSelected, which is "" when nothing was picked.
                if (isCoverImageUploaded) {
                    postGroupCover();
                } else if (isCoverColorUploaded) {
                    setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());
                } else {
                    setGroupDescription(groupId, editTextGroupDescription.getText().toString().trim());
                }
                break;
            }
            // Hides the cover step and shows the list again; no request is sent.
            case R.id.button_close_cover: {
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                break;
            }
            // Skipping the cover goes straight to the post step without saving the description,
            // and sets coverDefaultSelected to "coverone", which is later passed as
            // GROUP_COLOR_CODE.
            case R.id.button_skip_cover: {
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.VISIBLE);
                layoutGroupListAndSearch.setVisibility(View.GONE);

                coverDefaultSelected = "coverone";
                break;
            }
            // Closes the post step and shows the list; isCoverViseEnable is set back to true.
            case R.id.imageView_group_post_back: {
                layoutCreateGroupPost.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);

                isCoverViseEnable = true;
                isFirstPostViewEnable = false;

                layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                break;
            }
            // The post text is required; with text present, updateFirstPost creates the post and,
            // if an image was picked, uploads it.
            case R.id.button_next_post: {
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);

                welcomePostTest = editTextFirstPost.getText().toString().trim();
                if (welcomePostTest.isEmpty()) {
                    customSnackBar.show("Please enter post.", Snackbar.LENGTH_SHORT);
                } else {
                    updateFirstPost();
                }
                break;
            }
            // Skipping the post opens the new group's details screen with the values gathered so
            // far, with no further request.
            case R.id.button_skip_post: {
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutCreateGroupCover.setVisibility(View.GONE);
                layoutCreateGroupPost.setVisibility(View.GONE);
                layoutGroupListAndSearch.setVisibility(View.GONE);

                isNavagatedViaCreateGroup = true;

                Intent grpActivity = new Intent(getActivity(), StudyGroupDetailsActivity.class);
                grpActivity.putExtra("GROUP_ID", groupId);
                grpActivity.putExtra("GROUP_NAME", groupName);
                grpActivity.putExtra("GROUP_COLOR_CODE", coverDefaultSelected);
                grpActivity.putExtra("GROUP_PRIVACY_TYPE", privacyMode);
                grpActivity.putExtra("GROUP_VISIBILITY_TYPE", privateAccessMode);
                grpActivity.putExtra("USER_TYPE", "admin");
                grpActivity.putExtra("COVER_IMAGE", coverImage);
                grpActivity.putExtra("FROM_TAB", isMyGroupActive);
                startActivityForResult(grpActivity, EDIT_GROUP_RETURN);
                getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            // Opens the create form from the empty state; pull-to-refresh is disabled while the
            // form is open and is enabled again when the form is closed or submitted.
            case R.id.imageView_create_group_empty: {
                layoutEmptyCreateGroup.setVisibility(View.GONE);
                layoutCreateGroupMain.setVisibility(View.VISIBLE);
                swipeToRefresh.setEnabled(false);
                layoutGroupListAndSearch.setVisibility(View.GONE);

                isCoverViseEnable = false;
                isFirstPostViewEnable = false;
                break;
            }
            case R.id.button_create_group_main: {
                validateCreateGroup();
                break;
            }
            case R.id.button_close_first_post: {
                layoutCreateGroupPost.setVisibility(View.GONE);
                layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                break;
            }
            // Closing the form clears the name and checks Public again, which through the radio
            // listener resets privacyMode to "public" and clears the access mode.
            case R.id.button_close_group_create: {
                layoutCreateGroupMain.setVisibility(View.GONE);
                layoutGroupListAndSearch.setVisibility(View.VISIBLE);
                textViewGroupName.setText("");
                radioButtonPublic.setChecked(true);
                swipeToRefresh.setEnabled(true);
                break;
            }
            // Clears any chosen cover, uploaded or preset, and shows the upload prompt again over
            // a plain background colour. Both cover flags end false, so button_next_cover only
            // saves the description.
            case R.id.clear_image_cover: {
                coverDefaultSelected = "";
                clearImageCover.setVisibility(View.INVISIBLE);
                if (isCoverImageUploaded) {
                    imageViewGroupCoverUpload.setVisibility(View.VISIBLE);
                    textViewUploadeCover.setVisibility(View.VISIBLE);
                    editTextImageCover.setText("");
                    editTextImageCover.setVisibility(View.GONE);
                    int color = Color.parseColor("#20444444");
                    imageViewGroupCover.setBackgroundColor(color);
                    imageViewGroupCover.setVisibility(View.VISIBLE);
                } else {
                    imageViewGroupCoverUpload.setVisibility(View.VISIBLE);
                    textViewUploadeCover.setVisibility(View.VISIBLE);
                    int color = Color.parseColor("#20444444");
                    imageViewGroupCover.setBackgroundColor(color);
                }
                isCoverColorUploaded = false;
                isCoverImageUploaded = false;

                break;
            }
            // Removes the post image from the form; the cleared flag makes updateFirstPost skip
            // the image upload.
            case R.id.clear_image_post: {
                editTextImagePost.setText("");
                frameImageLayoutPost.setVisibility(View.GONE);
                isPostImageAttached = false;
                break;
            }
        }
    }

    /**
     * Inflates the layout, binds the ButterKnife fields and runs init. mContext is read from
     * container, so a null container would throw here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_study_room, container, false);
        // Binding must happen before init, which uses almost every bound view.
        ButterKnife.bind(this, rootView);
        mContext = container.getContext();

        init();
        return rootView;
    }

    /**
     * Opens the details screen for the given group with its stored fields, and clears
     * isNavagatedViaCreateGroup so onResume does not force a reload on return.
     */
    public void onItemClick(StudyGroupDetails data) {
        try {
            isNavagatedViaCreateGroup = false;
            Intent grpActivity = new Intent(getActivity(), StudyGroupDetailsActivity.class);
            grpActivity.putExtra("GROUP_ID", data.getId().toString());
            grpActivity.putExtra("GROUP_NAME", data.getGroupName());
            grpActivity.putExtra("GROUP_COLOR_CODE", data.getColorCode());
            grpActivity.putExtra("GROUP_PRIVACY_TYPE", data.getPrivacyType());
            grpActivity.putExtra("GROUP_VISIBILITY_TYPE", data.getVisibility());
            grpActivity.putExtra("USER_TYPE", data.getUserType());
            grpActivity.putExtra("FROM_TAB", isMyGroupActive);
            // A null image or the literal string "null" is passed as "" so the details screen
            // receives no image name.
            grpActivity.putExtra("COVER_IMAGE", (data.getImage() != null && !data.getImage().equalsIgnoreCase("null") ? data.getImage() : ""));
            startActivityForResult(grpActivity, EDIT_GROUP_RETURN);
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to refresh when the screen comes back: after a group creation, after
     * WonderPublishApplication.isRunning was set, or when nothing has been loaded yet. The checks
     * run in that order and at most one applies.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Coming back from a newly created group always reloads My Groups from offset 0,
            // whichever tab was active before.
            if (isNavagatedViaCreateGroup) {
                isNavagatedViaCreateGroup = false;

                isMyGroupActive = true;
                loadPageNo = 1;
                groupLoadFrom = 0;
                groupLoadLength = 20;
                isLoadMoreBook = true;
                groupDataListMain.clear();

                getGroups();
            } else if (WonderPublishApplication.isRunning) {
                WonderPublishApplication.isRunning = false;
                isNavagatedViaCreateGroup = false;

                isMyGroupActive = true;
                loadPageNo = 1;
                groupLoadFrom = 0;
                groupLoadLength = 20;
                isLoadMoreBook = true;
                groupDataListMain.clear();

                textViewDiscoveryGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.text));
                textViewMyGroup.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradientColorStart));

                layoutEmptyCreateGroup.setVisibility(View.GONE);
                recyclerViewGroups.setVisibility(View.VISIBLE);

                getGroups();
            } else if (groupDataListMain.size() == 0) {
                // The landing's pager resumes only the page shown and gives no visible hint, so
                // the first showing loads here.
                getGroups();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by the host activity; shows the create form and hides the list, as the empty-state
     * button does. The isClicked argument is not read.
     */
    @Override
    public void setCreateGroupClicked(boolean isClicked) {
        try {
            layoutEmptyCreateGroup.setVisibility(View.GONE);
            layoutCreateGroupMain.setVisibility(View.VISIBLE);
            swipeToRefresh.setEnabled(false);
            layoutGroupListAndSearch.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the helper used for every snackbar in this fragment; onAttach passes the host
     * activity's helper.
     */
    public void setCustomSnackbar(SnackbarHelper customSnackBar) {
        this.customSnackBar = customSnackBar;
    }

    /**
     * When the page becomes visible and no rows are loaded yet, the first My Groups page is
     * requested. getGroups catches and logs its own failures, such as views not yet bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            isStudyGroupVisible = true;
            if (isVisibleToUser) {
                if (groupDataListMain.size() == 0)
                    getGroups();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a deep link carrying the group's fields, asks the dynamic-links service for a short
     * link, and opens the share sheet with it; if shortening fails, the long link is shared
     * instead. The share animation is shown meanwhile and hidden in both outcomes.
     */
    public void shareGroup(StudyGroupDetails data) {
        try {
            lottieAnimationViewShare.setVisibility(View.VISIBLE);
            // The fields fill the %s slots in order, with "GROUPLINK" as resType. Only spaces in
            // the name are escaped: "Physics Club" becomes "Physics%20Club"; other characters are
            // inserted unchanged.
            deeplink = String.format(ApiEndpoints.wsLibraryBaseUrl + mContext.getResources().getString(R.string.group_deep_link)
                            + "groupId=%s&groupName=%s&privacyType=%s&resType=%s&visibility=%s&dateAdded=%s&image=%s&userType=%s&postCount=%s",
                    data.getId(), data.getGroupName().replaceAll(" ", "%20"),
                    data.getPrivacyType(), "GROUPLINK", data.getVisibility(), data.getDateAdded(), data.getImage(),
                    data.getUserType(), data.getPostCount());
            // Short-link creation is asynchronous; the listener runs once the request finishes,
            // successful or not.
            FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(deeplink)).setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.mellevo.wonderpublish").build())
                    .setIosParameters(new DynamicLink.IosParameters.Builder(getString(R.string.ios_package_name)).setAppStoreId(getString(R.string.ios_app_store_id)).build())
                    .buildShortDynamicLink().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Uri shortDyamicLink = task.getResult().getShortLink();
                            // deeplink is replaced by the short link, so the share text below
                            // carries the shortened form.
                            deeplink = shortDyamicLink.toString();

                            String shareText = getResources().getString(R.string.sharegrouptop) + " " + getResources().getString(R.string.sharegroupcontect) + "\n" + deeplink;
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, new FlavorSettings(mContext).getAppName());
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(Intent.createChooser(sharingIntent, "Select"));

                            lottieAnimationViewShare.setVisibility(View.GONE);
                        } else {
                            // On failure deeplink still holds the long link built above, and that
                            // is what gets shared.
                            String shareText = getResources().getString(R.string.sharegrouptop) + " " + getResources().getString(R.string.sharegroupcontect) + "\n" + deeplink;
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, new FlavorSettings(mContext).getAppName());
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(Intent.createChooser(sharingIntent, "Select"));

                            lottieAnimationViewShare.setVisibility(View.GONE);
                        }
                    });
        } catch (Resources.NotFoundException e) {
            // Only a missing string resource is caught here; the animation is hidden so it doesn't
            // stay on screen.
            lottieAnimationViewShare.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

}
