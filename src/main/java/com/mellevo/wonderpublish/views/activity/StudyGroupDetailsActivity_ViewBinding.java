/*
 * Connects the views of StudyGroupDetailsActivity's layout to the activity's fields and routes
 * their clicks, then undoes all of it on request. A constructor takes the activity and a root
 * view, and for each layout id it assigns the matching field on the activity. For twenty ids it
 * also installs a listener that forwards every click to the single target.onClick. The views that
 * get listeners are kept in this object's own fields, because unbind needs them to detach the
 * listeners. The expected order is to construct once and then call unbind once: unbind nulls the
 * activity's view fields and clears the listeners, and a second call throws IllegalStateException.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AlertDialogLayout;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

/**
 * Implements butterknife's Unbinder so the owner can release every binding through one unbind
 * call; an instance serves one activity and one root view for its whole life.
 */
public class StudyGroupDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared at the start of unbind; a null value is the only sign
     * that unbinding has already happened, and it makes a second unbind throw.
     */
    private StudyGroupDetailsActivity target;

    /**
     * Each of these twenty fields keeps a view that got a click listener in the constructor, so
     * unbind can set its listener back to null; views bound only as activity fields have no entry
     * here. The constructor calls setOnClickListener on every one of them, so once it has
     * completed, none of them is null.
     */
    private View btnBackClickView;
    private View textviewHeaderBackClickView;
    private View frameLayoutNotificationClickView;
    private View buttonReportGroupClickView;
    private View layoutInviteGroupClickView;
    private View buttonInviteClickView;
    private View layoutJoinGroupClickView;
    private View layoutSettingsClickView;
    private View buttonJoinClickView;
    private View imageAttachPostClickView;
    private View buttonPostClickView;
    private View buttonPostShapeClickView;
    private View layoutAttachFileClickView;
    private View buttonAttachImageClickView;
    private View imageViewAttachClearClickView;
    private View imageViewFileAttachClearClickView;
    private View imageViewCloseEditPostClickView;
    private View backWebViewClickView;
    private View imageViewFullViewCloseClickView;
    private View textViewCloseWebviewClickView;

    /**
     * Passes the window's decor view as the source for every id below, so the layout that holds
     * these ids must already be in the activity's window when this constructor runs.
     */
    public StudyGroupDetailsActivity_ViewBinding(StudyGroupDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds the ids in layout order with one of two patterns. Plain fields are assigned straight
     * from Utils.findRequiredViewAsType with the expected class. Click sources first get a view from Utils.findRequiredView, pass that
     * same view to Utils.castView for the typed field, store it in a ...ClickView field and attach a
     * listener. The anonymous listeners capture the final target parameter, not this.target, so
     * clearing this.target in unbind does not stop them; only the setOnClickListener(null) calls
     * in unbind do.
     */
    public StudyGroupDetailsActivity_ViewBinding(final StudyGroupDetailsActivity target, View source) {
        this.target = target;

        // Reused for each click source in turn; after each lookup it is copied into the matching
        // ...ClickView field before the next lookup overwrites it.
        View view;
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackClickView = view;
        // Every listener in this constructor forwards to the same target.onClick with the clicked
        // view. That method gets clicks from all twenty sources and can tell them apart only by
        // the view passed in, for example by its id, such as R.id.btnBack.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // This header text and btnBack above both reach target.onClick, each passing its own view.
        view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
        target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
        textviewHeaderBackClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as fields only; of the notification views, only frameLayout_notification below
        // gets a listener from this class.
        target.buttonNotification = Utils.findRequiredViewAsType(source, R.id.button_notification, "field 'buttonNotification'", Button.class);
        target.lltNotification = Utils.findRequiredViewAsType(source, R.id.lltNotification, "field 'lltNotification'", LinearLayout.class);
        target.notificationCount = Utils.findRequiredViewAsType(source, R.id.notification_count, "field 'notificationCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.frameLayout_notification, "field 'frameLayoutNotification' and method 'onClick'");
        target.frameLayoutNotification = Utils.castView(view, R.id.frameLayout_notification, "field 'frameLayoutNotification'", FrameLayout.class);
        frameLayoutNotificationClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageViewEye = Utils.findRequiredViewAsType(source, R.id.imageView_eye, "field 'imageViewEye'", ImageView.class);
        // The id button_report_group_header differs from the field name buttonReportGroup.
        // Renaming either side means editing both the id and the message string in these calls.
        view = Utils.findRequiredView(source, R.id.button_report_group_header, "field 'buttonReportGroup' and method 'onClick'");
        target.buttonReportGroup = Utils.castView(view, R.id.button_report_group_header, "field 'buttonReportGroup'", Button.class);
        buttonReportGroupClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound without a listener; only the report button above is a click source here.
        target.layoutReportGroup = Utils.findRequiredViewAsType(source, R.id.layout_report_group, "field 'layoutReportGroup'", RelativeLayout.class);
        target.textviewGroupNameHeader = Utils.findRequiredViewAsType(source, R.id.textview_group_name_header, "field 'textviewGroupNameHeader'", TextView.class);
        target.imageViewInvite = Utils.findRequiredViewAsType(source, R.id.imageView_invite, "field 'imageViewInvite'", ImageView.class);
        // The invite layout and the invite button below are both click sources, so a tap on either
        // reaches target.onClick, each with a different view.
        view = Utils.findRequiredView(source, R.id.layout_invite_group, "field 'layoutInviteGroup' and method 'onClick'");
        target.layoutInviteGroup = Utils.castView(view, R.id.layout_invite_group, "field 'layoutInviteGroup'", RelativeLayout.class);
        layoutInviteGroupClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The id is button_inview while the field is buttonInvite; the id must stay as written
        // because it has to match the layout resource.
        view = Utils.findRequiredView(source, R.id.button_inview, "field 'buttonInvite' and method 'onClick'");
        target.buttonInvite = Utils.castView(view, R.id.button_inview, "field 'buttonInvite'", Button.class);
        buttonInviteClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageViewJoin = Utils.findRequiredViewAsType(source, R.id.imageView_join, "field 'imageViewJoin'", ImageView.class);
        // As with invite, joining has two click sources, this layout and button_join further down,
        // and each passes its own view.
        view = Utils.findRequiredView(source, R.id.layout_join_group, "field 'layoutJoinGroup' and method 'onClick'");
        target.layoutJoinGroup = Utils.castView(view, R.id.layout_join_group, "field 'layoutJoinGroup'", RelativeLayout.class);
        layoutJoinGroupClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The header, search box, loading placeholder, lists, pagination and loader get no
        // listener from this class and are bound as fields only.
        target.layoutTopHeader = Utils.findRequiredViewAsType(source, R.id.layout_top_header, "field 'layoutTopHeader'", LinearLayout.class);
        target.autocompleteTextViewSearchGroupDetail = Utils.findRequiredViewAsType(source, R.id.autocomplete_textView_search_group_detail, "field 'autocompleteTextViewSearchGroupDetail'", AutoCompleteTextView.class);
        target.shimmerLoadingLayout = Utils.findRequiredViewAsType(source, R.id.shimmerLoadingLayout, "field 'shimmerLoadingLayout'", ShimmerFrameLayout.class);
        target.recyclerViewGroupsDetails = Utils.findRequiredViewAsType(source, R.id.recyclerView_groups_details, "field 'recyclerViewGroupsDetails'", RecyclerView.class);
        target.recyclerViewPages = Utils.findRequiredViewAsType(source, R.id.recycler_view_pages, "field 'recyclerViewPages'", RecyclerView.class);
        // The field is spelled layoutPagenation and is bound to id layout_page; both names must be
        // used exactly as written.
        target.layoutPagenation = Utils.findRequiredViewAsType(source, R.id.layout_page, "field 'layoutPagenation'", RelativeLayout.class);
        target.groupLoaderDetails = Utils.findRequiredViewAsType(source, R.id.groupLoader_details, "field 'groupLoaderDetails'", AVLoadingIndicatorView.class);
        target.textViewPrivateMsg = Utils.findRequiredViewAsType(source, R.id.textView_private_msg, "field 'textViewPrivateMsg'", LinearLayout.class);
        // The settings layout is a click source, which target.onClick sees as the view with id
        // layout_settings.
        view = Utils.findRequiredView(source, R.id.layout_settings, "field 'layoutSettings' and method 'onClick'");
        target.layoutSettings = Utils.castView(view, R.id.layout_settings, "field 'layoutSettings'", RelativeLayout.class);
        layoutSettingsClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_join, "field 'buttonJoin' and method 'onClick'");
        target.buttonJoin = Utils.castView(view, R.id.button_join, "field 'buttonJoin'", Button.class);
        buttonJoinClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The post text box is a plain field; the three post actions that follow,
        // image_attach_post, button_post and button_post_shape, each get a listener.
        target.editTextPost = Utils.findRequiredViewAsType(source, R.id.editText_post, "field 'editTextPost'", EditText.class);
        view = Utils.findRequiredView(source, R.id.image_attach_post, "field 'imageAttachPost' and method 'onClick'");
        target.imageAttachPost = Utils.castView(view, R.id.image_attach_post, "field 'imageAttachPost'", ImageView.class);
        imageAttachPostClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_post, "field 'buttonPost' and method 'onClick'");
        target.buttonPost = Utils.castView(view, R.id.button_post, "field 'buttonPost'", Button.class);
        buttonPostClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // button_post_shape is a separate click source from button_post, so target.onClick
        // receives two distinct views for them.
        view = Utils.findRequiredView(source, R.id.button_post_shape, "field 'buttonPostShape' and method 'onClick'");
        target.buttonPostShape = Utils.castView(view, R.id.button_post_shape, "field 'buttonPostShape'", Button.class);
        buttonPostShapeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutPost = Utils.findRequiredViewAsType(source, R.id.layout_post, "field 'layoutPost'", RelativeLayout.class);
        target.layoutAttachImage = Utils.findRequiredViewAsType(source, R.id.layout_attach_image, "field 'layoutAttachImage'", RelativeLayout.class);
        // For file attachment the listener sits on layout_attach_file. button_attach_file further
        // down is bound only as a field, so the button itself gets no listener from this class.
        view = Utils.findRequiredView(source, R.id.layout_attach_file, "field 'layoutAttachFile' and method 'onClick'");
        target.layoutAttachFile = Utils.castView(view, R.id.layout_attach_file, "field 'layoutAttachFile'", RelativeLayout.class);
        layoutAttachFileClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutAttachPostOpt = Utils.findRequiredViewAsType(source, R.id.layout_attach_post_opt, "field 'layoutAttachPostOpt'", LinearLayout.class);
        target.layoutEmptyPost = Utils.findRequiredViewAsType(source, R.id.empty_layout_post, "field 'layoutEmptyPost'", LinearLayout.class);
        target.layoutPrivate = Utils.findRequiredViewAsType(source, R.id.private_layout, "field 'layoutPrivate'", LinearLayout.class);
        target.imageViewAttach = Utils.findRequiredViewAsType(source, R.id.imageView_attach, "field 'imageViewAttach'", ImageView.class);
        target.imageViewAttached = Utils.findRequiredViewAsType(source, R.id.imageView_attached, "field 'imageViewAttached'", ImageView.class);
        // For image attachment the button_attach_image button carries the listener, unlike the
        // file case, where the layout does.
        view = Utils.findRequiredView(source, R.id.button_attach_image, "field 'buttonAttachImage' and method 'onClick'");
        target.buttonAttachImage = Utils.castView(view, R.id.button_attach_image, "field 'buttonAttachImage'", Button.class);
        buttonAttachImageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The clear icons for the attached image and the attached file are separate click sources;
        // target.onClick gets either imageView_attach_clear or imageView_file_attach_clear as the
        // view.
        view = Utils.findRequiredView(source, R.id.imageView_attach_clear, "field 'imageViewAttachClear' and method 'onClick'");
        target.imageViewAttachClear = Utils.castView(view, R.id.imageView_attach_clear, "field 'imageViewAttachClear'", ImageView.class);
        imageViewAttachClearClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageViewFileAttached = Utils.findRequiredViewAsType(source, R.id.imageView_attached_file, "field 'imageViewFileAttached'", ImageView.class);
        target.buttonAttachFile = Utils.findRequiredViewAsType(source, R.id.button_attach_file, "field 'buttonAttachFile'", Button.class);
        target.imageViewAttachFile = Utils.findRequiredViewAsType(source, R.id.imageView_attach_file, "field 'imageViewAttachFile'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.imageView_file_attach_clear, "field 'imageViewFileAttachClear' and method 'onClick'");
        target.imageViewFileAttachClear = Utils.castView(view, R.id.imageView_file_attach_clear, "field 'imageViewFileAttachClear'", ImageView.class);
        imageViewFileAttachClearClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The cover images, the action overlay with its animation and text, and the two disable
        // views are bound as fields only.
        target.imageViewCover = Utils.findRequiredViewAsType(source, R.id.imageView_cover, "field 'imageViewCover'", ImageView.class);
        target.imageViewCoverGreen = Utils.findRequiredViewAsType(source, R.id.imageView_green_cover, "field 'imageViewCoverGreen'", ImageView.class);
        target.layoutAction = Utils.findRequiredViewAsType(source, R.id.layout_action, "field 'layoutAction'", RelativeLayout.class);
        target.lottieAnimationViewCommon = Utils.findRequiredViewAsType(source, R.id.animationView_actions, "field 'lottieAnimationViewCommon'", LottieAnimationView.class);
        target.textViewAction = Utils.findRequiredViewAsType(source, R.id.textView_action, "field 'textViewAction'", TextView.class);
        target.disableView = Utils.findRequiredViewAsType(source, R.id.disable_view, "field 'disableView'", FrameLayout.class);
        target.disableViewTop = Utils.findRequiredViewAsType(source, R.id.disable_view_top, "field 'disableViewTop'", FrameLayout.class);
        // The field imageViewCloseEditPost is bound from id imageView_close_edit.
        view = Utils.findRequiredView(source, R.id.imageView_close_edit, "field 'imageViewCloseEditPost' and method 'onClick'");
        target.imageViewCloseEditPost = Utils.castView(view, R.id.imageView_close_edit, "field 'imageViewCloseEditPost'", ImageView.class);
        imageViewCloseEditPostClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The refresh layout, download dialog parts, scroll container, loading bar, web view and
        // bottom sheet are bound as fields only.
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeToRefresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.downloadMsgTxt = Utils.findRequiredViewAsType(source, R.id.downloadMsgTxt, "field 'downloadMsgTxt'", TextView.class);
        target.dialogProgressBar = Utils.findRequiredViewAsType(source, R.id.progressDialogBar, "field 'dialogProgressBar'", ProgressBar.class);
        target.dialogProgressPercent = Utils.findRequiredViewAsType(source, R.id.downloadPercent, "field 'dialogProgressPercent'", TextView.class);
        target.dialogLayout = Utils.findRequiredViewAsType(source, R.id.alertDialogLayout, "field 'dialogLayout'", AlertDialogLayout.class);
        target.nestedScrollViewPost = Utils.findRequiredViewAsType(source, R.id.nested_seroll_view_post, "field 'nestedScrollViewPost'", NestedScrollView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.idPBLoading, "field 'progressBar'", ProgressBar.class);
        target.webViewGroupResOpen = Utils.findRequiredViewAsType(source, R.id.webView_group_res_open, "field 'webViewGroupResOpen'", WebView.class);
        target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", RelativeLayout.class);
        // backWebView and the close text further down both belong to the web view area, and both
        // go through target.onClick.
        view = Utils.findRequiredView(source, R.id.back_webView, "field 'backWebView' and method 'onClick'");
        target.backWebView = Utils.castView(view, R.id.back_webView, "field 'backWebView'", ImageView.class);
        backWebViewClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // webPageErrorLayout is read from id nohistorylayout, and lottieAnimationViewPrivate below
        // from id animationView; search the layout for these ids, not for the field names.
        target.webPageErrorLayout = Utils.findRequiredViewAsType(source, R.id.nohistorylayout, "field 'webPageErrorLayout'", LinearLayout.class);
        target.imageViewAvatarWebView = Utils.findRequiredViewAsType(source, R.id.imageView_avatar_webView, "field 'imageViewAvatarWebView'", ImageView.class);
        target.textviewUserWebView = Utils.findRequiredViewAsType(source, R.id.textview_user_webView, "field 'textviewUserWebView'", TextView.class);
        target.spinnerExitReport = Utils.findRequiredViewAsType(source, R.id.spinner_exit_report, "field 'spinnerExitReport'", AppCompatSpinner.class);
        target.layoutExitReportSpinner = Utils.findRequiredViewAsType(source, R.id.layout_exit_report_spinner, "field 'layoutExitReportSpinner'", RelativeLayout.class);
        target.lottieAnimationViewShare = Utils.findRequiredViewAsType(source, R.id.animationViewInvite, "field 'lottieAnimationViewShare'", LottieAnimationView.class);
        target.lottieAnimationViewPrivate = Utils.findRequiredViewAsType(source, R.id.animationView, "field 'lottieAnimationViewPrivate'", LottieAnimationView.class);
        target.imageViewFullView = Utils.findRequiredViewAsType(source, R.id.imageView_full_view, "field 'imageViewFullView'", ImageView.class);
        // The full-view close icon is the only click source of the full image view group; the
        // image and its layout are plain fields.
        view = Utils.findRequiredView(source, R.id.imageView_full_view_close, "field 'imageViewFullViewClose' and method 'onClick'");
        target.imageViewFullViewClose = Utils.castView(view, R.id.imageView_full_view_close, "field 'imageViewFullViewClose'", ImageView.class);
        imageViewFullViewCloseClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutImageFullView = Utils.findRequiredViewAsType(source, R.id.layout_image_full_view, "field 'layoutImageFullView'", RelativeLayout.class);
        // This is the only click source with no field on the activity. Utils.findRequiredView gets a message that
        // names only the method, the result is kept only in textViewCloseWebviewClickView, and
        // unbind has no activity field to null for it.
        view = Utils.findRequiredView(source, R.id.textView_close_webview, "method 'onClick'");
        textViewCloseWebviewClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Releases in three steps: read and clear this.target, null every view field on the activity,
     * then remove and forget each listener. It must be called at most once per instance, and only
     * after the constructor has completed, because it calls setOnClickListener on every
     * ...ClickView field.
     */
    @Override
    public void unbind() {
        StudyGroupDetailsActivity target = this.target;
        // A second call finds the target already null and throws here before it touches anything
        // else, so the owner must track whether it has already unbound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the steps below, so even if a later step throws, a repeat call reports
        // the bindings as cleared instead of running again.
        this.target = null;

        // Nulls the seventy-one activity fields assigned in the constructor, in the same order, so
        // the activity no longer holds these views after unbind; activity code that reads them
        // afterwards gets null.
        target.btnBack = null;
        target.textviewHeaderBack = null;
        target.buttonNotification = null;
        target.lltNotification = null;
        target.notificationCount = null;
        target.frameLayoutNotification = null;
        target.imageViewEye = null;
        target.buttonReportGroup = null;
        target.layoutReportGroup = null;
        target.textviewGroupNameHeader = null;
        target.imageViewInvite = null;
        target.layoutInviteGroup = null;
        target.buttonInvite = null;
        target.imageViewJoin = null;
        target.layoutJoinGroup = null;
        target.layoutTopHeader = null;
        target.autocompleteTextViewSearchGroupDetail = null;
        target.shimmerLoadingLayout = null;
        target.recyclerViewGroupsDetails = null;
        target.recyclerViewPages = null;
        target.layoutPagenation = null;
        target.groupLoaderDetails = null;
        target.textViewPrivateMsg = null;
        target.layoutSettings = null;
        target.buttonJoin = null;
        target.editTextPost = null;
        target.imageAttachPost = null;
        target.buttonPost = null;
        target.buttonPostShape = null;
        target.layoutPost = null;
        target.layoutAttachImage = null;
        target.layoutAttachFile = null;
        target.layoutAttachPostOpt = null;
        target.layoutEmptyPost = null;
        target.layoutPrivate = null;
        target.imageViewAttach = null;
        target.imageViewAttached = null;
        target.buttonAttachImage = null;
        target.imageViewAttachClear = null;
        target.imageViewFileAttached = null;
        target.buttonAttachFile = null;
        target.imageViewAttachFile = null;
        target.imageViewFileAttachClear = null;
        target.imageViewCover = null;
        target.imageViewCoverGreen = null;
        target.layoutAction = null;
        target.lottieAnimationViewCommon = null;
        target.textViewAction = null;
        target.disableView = null;
        target.disableViewTop = null;
        target.imageViewCloseEditPost = null;
        target.swipeRefreshLayout = null;
        target.downloadMsgTxt = null;
        target.dialogProgressBar = null;
        target.dialogProgressPercent = null;
        target.dialogLayout = null;
        target.nestedScrollViewPost = null;
        target.progressBar = null;
        target.webViewGroupResOpen = null;
        target.bottomSheet = null;
        target.backWebView = null;
        target.webPageErrorLayout = null;
        target.imageViewAvatarWebView = null;
        target.textviewUserWebView = null;
        target.spinnerExitReport = null;
        target.layoutExitReportSpinner = null;
        target.lottieAnimationViewShare = null;
        target.lottieAnimationViewPrivate = null;
        target.imageViewFullView = null;
        target.imageViewFullViewClose = null;
        target.layoutImageFullView = null;

        // Each listener is set to null before its view reference is dropped. This stops the
        // anonymous listeners, which still hold the activity captured at construction, from
        // forwarding more clicks to target.onClick.
        btnBackClickView.setOnClickListener(null);
        btnBackClickView = null;
        textviewHeaderBackClickView.setOnClickListener(null);
        textviewHeaderBackClickView = null;
        frameLayoutNotificationClickView.setOnClickListener(null);
        frameLayoutNotificationClickView = null;
        buttonReportGroupClickView.setOnClickListener(null);
        buttonReportGroupClickView = null;
        layoutInviteGroupClickView.setOnClickListener(null);
        layoutInviteGroupClickView = null;
        buttonInviteClickView.setOnClickListener(null);
        buttonInviteClickView = null;
        layoutJoinGroupClickView.setOnClickListener(null);
        layoutJoinGroupClickView = null;
        layoutSettingsClickView.setOnClickListener(null);
        layoutSettingsClickView = null;
        buttonJoinClickView.setOnClickListener(null);
        buttonJoinClickView = null;
        imageAttachPostClickView.setOnClickListener(null);
        imageAttachPostClickView = null;
        buttonPostClickView.setOnClickListener(null);
        buttonPostClickView = null;
        buttonPostShapeClickView.setOnClickListener(null);
        buttonPostShapeClickView = null;
        layoutAttachFileClickView.setOnClickListener(null);
        layoutAttachFileClickView = null;
        buttonAttachImageClickView.setOnClickListener(null);
        buttonAttachImageClickView = null;
        imageViewAttachClearClickView.setOnClickListener(null);
        imageViewAttachClearClickView = null;
        imageViewFileAttachClearClickView.setOnClickListener(null);
        imageViewFileAttachClearClickView = null;
        imageViewCloseEditPostClickView.setOnClickListener(null);
        imageViewCloseEditPostClickView = null;
        backWebViewClickView.setOnClickListener(null);
        backWebViewClickView = null;
        imageViewFullViewCloseClickView.setOnClickListener(null);
        imageViewFullViewCloseClickView = null;
        // The close text has no activity field, so detaching its listener here is the only cleanup
        // it gets.
        textViewCloseWebviewClickView.setOnClickListener(null);
        textViewCloseWebviewClickView = null;
    }
}
