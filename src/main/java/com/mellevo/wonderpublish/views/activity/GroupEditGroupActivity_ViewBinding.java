/*
 * Wires a group create/edit activity to the views in its inflated layout, using ButterKnife's
 * binding support. The constructor looks up each view by resource id, casts it to the type of the
 * matching activity field, and stores it in that field. For each clickable view it installs a
 * debouncing listener that forwards the click to the activity's single onClick(View), so the
 * activity must tell clicks apart by the view passed in. The binding also keeps its own references
 * to those clickable views. unbind() later uses them to detach the listeners after it has nulled
 * every activity field. Binding must finish before the activity touches any bound field, and
 * unbind may run only once.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

/**
 * Implements Unbinder so the activity can release every binding made here in one call, normally
 * when its views go away.
 */
public class GroupEditGroupActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; it is set to null by unbind, which both marks the binding as cleared
     * and makes a second unbind fail.
     */
    private GroupEditGroupActivity target;

    /**
     * This field and the other fields ending in View below hold the views that got a click
     * listener. They are kept apart from the activity's fields because unbind nulls those first
     * and still needs these views to remove the listeners.
     */
    private View btnBackView;

    private View textviewHeaderBackView;

    private View buttonCreateGroupMainView;

    private View imageViewGroupCoverBackView;

    private View clearImageCoverView;

    private View imageViewGroupCoverUploadView;

    private View buttonCoverColorOneView;

    private View buttonCoverColorTwoView;

    private View buttonCoverColorThreeView;

    private View buttonCoverColorFourView;

    private View buttonSkipCoverView;

    private View buttonNextCoverView;

    private View imageViewGroupPostBackView;

    private View clearImagePostView;

    private View imageAttachAnswerView;

    private View buttonSkipPostView;

    private View buttonNextPostView;

    /**
     * Convenience entry for an activity whose content view is already set: binding starts from the
     * window's decor view, so every id is searched across the whole window hierarchy.
     */
    public GroupEditGroupActivity_ViewBinding(GroupEditGroupActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Looks up, casts and assigns every view in one pass, in layout-field order. If any id is
     * absent from source, or resolves to a view of another type, ButterKnife's Utils throws at
     * once, naming the field in its message. The activity is then left partly bound.
     */
    public GroupEditGroupActivity_ViewBinding(final GroupEditGroupActivity target, View source) {
        this.target = target;

        // Reused holder for each clickable view, so the same object can be cast into the activity
        // field, saved in a binding field and given a listener.
        View view;
        // The description string only feeds the error message. It names both the field and the
        // onClick method because this view backs a field and a click handler.
        view = Utils.findRequiredView(source, R.id.btnBack, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btnBack, "field 'btnBack'", ImageView.class);
        btnBackView = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the main thread
        // has handled the previous one. Fast repeat taps on any bound control therefore reach
        // onClick only once. Every such listener in this class shares that gate.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All clickable views call the same handler with the clicked view. Adding a new
                // clickable view means onClick must also recognise it, or its taps do nothing.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.textview_header_back, "field 'textviewHeaderBack' and method 'onClick'");
        target.textviewHeaderBack = Utils.castView(view, R.id.textview_header_back, "field 'textviewHeaderBack'", TextView.class);
        textviewHeaderBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views bound with findRequiredViewAsType are fields only. They get no listener here, so
        // any behaviour on them must be wired by the activity itself.
        target.imagePageIcon = Utils.findRequiredViewAsType(source, R.id.image_page_icon, "field 'imagePageIcon'", ImageView.class);
        target.textviewHeaderAdminSettings = Utils.findRequiredViewAsType(source, R.id.textview_header_admin_settings, "field 'textviewHeaderAdminSettings'", TextView.class);
        target.textViewCreateGroup = Utils.findRequiredViewAsType(source, R.id.textView_create_group, "field 'textViewCreateGroup'", TextView.class);
        // This close button is bound as a plain field without a click listener, unlike the back
        // and create controls around it. Clicks on it only work if the activity adds a handler.
        target.buttonCloseGroupCreate = Utils.findRequiredViewAsType(source, R.id.button_close_group_create, "field 'buttonCloseGroupCreate'", Button.class);
        target.textViewGroupName = Utils.findRequiredViewAsType(source, R.id.textView_group_name, "field 'textViewGroupName'", TextInputEditText.class);
        target.textInputGroupName = Utils.findRequiredViewAsType(source, R.id.text_input_group_name, "field 'textInputGroupName'", TextInputLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.groupLoader, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
        target.imageViewGroupNameBack = Utils.findRequiredViewAsType(source, R.id.imageView_group_name_back, "field 'imageViewGroupNameBack'", ImageView.class);
        target.textViewSetPrivicy = Utils.findRequiredViewAsType(source, R.id.textView_set_privicy, "field 'textViewSetPrivicy'", TextView.class);
        target.radioButtonPublic = Utils.findRequiredViewAsType(source, R.id.radioButton_public, "field 'radioButtonPublic'", RadioButton.class);
        target.radioButtonPrivate = Utils.findRequiredViewAsType(source, R.id.radioButton_private, "field 'radioButtonPrivate'", RadioButton.class);
        // The privacy choice spans two radio groups. This one holds the public and private
        // buttons, and the visibility group bound two lines below holds the hidden/visible
        // variants.
        target.radioGroupPrivacy = Utils.findRequiredViewAsType(source, R.id.radioGroup_privacy, "field 'radioGroupPrivacy'", RadioGroup.class);
        target.radioButtonPrivateHidden = Utils.findRequiredViewAsType(source, R.id.radioButton_private_hidden, "field 'radioButtonPrivateHidden'", RadioButton.class);
        target.radioButtonPtiviteVisible = Utils.findRequiredViewAsType(source, R.id.radioButton_ptivite_visible, "field 'radioButtonPtiviteVisible'", RadioButton.class);
        target.radioGroupPrivacyVisble = Utils.findRequiredViewAsType(source, R.id.radioGroup_privacy_visble, "field 'radioGroupPrivacyVisble'", RadioGroup.class);
        // Main action of the first step. Like the other clickable views, it must stay stored in
        // its binding field, or unbind could not clear its listener.
        view = Utils.findRequiredView(source, R.id.button_create_group_main, "field 'buttonCreateGroupMain' and method 'onClick'");
        target.buttonCreateGroupMain = Utils.castView(view, R.id.button_create_group_main, "field 'buttonCreateGroupMain'", Button.class);
        buttonCreateGroupMainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutCreateGroupMain = Utils.findRequiredViewAsType(source, R.id.layout_create_group_main, "field 'layoutCreateGroupMain'", RelativeLayout.class);
        // The cover-step controls start here. Its back button, clear and upload images, colour
        // buttons, and skip/next buttons all route to the same onClick as the first step.
        view = Utils.findRequiredView(source, R.id.imageView_group_cover_back, "field 'imageViewGroupCoverBack' and method 'onClick'");
        target.imageViewGroupCoverBack = Utils.castView(view, R.id.imageView_group_cover_back, "field 'imageViewGroupCoverBack'", ImageView.class);
        imageViewGroupCoverBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.imageViewGroupCover = Utils.findRequiredViewAsType(source, R.id.imageView_group_cover, "field 'imageViewGroupCover'", ImageView.class);
        target.editTextImageCover = Utils.findRequiredViewAsType(source, R.id.editText_image_cover, "field 'editTextImageCover'", EditText.class);
        view = Utils.findRequiredView(source, R.id.clear_image_cover, "field 'clearImageCover' and method 'onClick'");
        target.clearImageCover = Utils.castView(view, R.id.clear_image_cover, "field 'clearImageCover'", ImageView.class);
        clearImageCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imageView_group_cover_upload, "field 'imageViewGroupCoverUpload' and method 'onClick'");
        target.imageViewGroupCoverUpload = Utils.castView(view, R.id.imageView_group_cover_upload, "field 'imageViewGroupCoverUpload'", ImageView.class);
        imageViewGroupCoverUploadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.textViewUploadeCover = Utils.findRequiredViewAsType(source, R.id.textView_uploade_cover, "field 'textViewUploadeCover'", TextView.class);
        target.layoutCover = Utils.findRequiredViewAsType(source, R.id.layout_cover, "field 'layoutCover'", RelativeLayout.class);
        // The four colour buttons share one handler. The activity can tell which colour was picked
        // only from the view passed to onClick, for example by comparing its id with
        // R.id.button_cover_color_one.
        view = Utils.findRequiredView(source, R.id.button_cover_color_one, "field 'buttonCoverColorOne' and method 'onClick'");
        target.buttonCoverColorOne = Utils.castView(view, R.id.button_cover_color_one, "field 'buttonCoverColorOne'", Button.class);
        buttonCoverColorOneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cover_color_two, "field 'buttonCoverColorTwo' and method 'onClick'");
        target.buttonCoverColorTwo = Utils.castView(view, R.id.button_cover_color_two, "field 'buttonCoverColorTwo'", Button.class);
        buttonCoverColorTwoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cover_color_three, "field 'buttonCoverColorThree' and method 'onClick'");
        target.buttonCoverColorThree = Utils.castView(view, R.id.button_cover_color_three, "field 'buttonCoverColorThree'", Button.class);
        buttonCoverColorThreeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cover_color_four, "field 'buttonCoverColorFour' and method 'onClick'");
        target.buttonCoverColorFour = Utils.castView(view, R.id.button_cover_color_four, "field 'buttonCoverColorFour'", Button.class);
        buttonCoverColorFourView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutCoverColor = Utils.findRequiredViewAsType(source, R.id.layout_cover_color, "field 'layoutCoverColor'", LinearLayout.class);
        target.editTextGroupDescription = Utils.findRequiredViewAsType(source, R.id.editText_group_description, "field 'editTextGroupDescription'", EditText.class);
        // Skip and next for the cover step are separate views with separate ids. onClick receives
        // whichever was tapped and must branch on it.
        view = Utils.findRequiredView(source, R.id.button_skip_cover, "field 'buttonSkipCover' and method 'onClick'");
        target.buttonSkipCover = Utils.castView(view, R.id.button_skip_cover, "field 'buttonSkipCover'", Button.class);
        buttonSkipCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_next_cover, "field 'buttonNextCover' and method 'onClick'");
        target.buttonNextCover = Utils.castView(view, R.id.button_next_cover, "field 'buttonNextCover'", Button.class);
        buttonNextCoverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutButtonCover = Utils.findRequiredViewAsType(source, R.id.layout_button_cover, "field 'layoutButtonCover'", LinearLayout.class);
        // The cover-step close button, like the first step's, is bound without a listener here.
        target.buttonCloseCover = Utils.findRequiredViewAsType(source, R.id.button_close_cover, "field 'buttonCloseCover'", Button.class);
        target.layoutCreateGroupCover = Utils.findRequiredViewAsType(source, R.id.layout_create_group_cover, "field 'layoutCreateGroupCover'", RelativeLayout.class);
        // The post step begins here. It has the same back, clear, skip and next pattern as the
        // cover step, plus an attach image for the post.
        view = Utils.findRequiredView(source, R.id.imageView_group_post_back, "field 'imageViewGroupPostBack' and method 'onClick'");
        target.imageViewGroupPostBack = Utils.castView(view, R.id.imageView_group_post_back, "field 'imageViewGroupPostBack'", ImageView.class);
        imageViewGroupPostBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.editTextFirstPost = Utils.findRequiredViewAsType(source, R.id.editText_first_post, "field 'editTextFirstPost'", EditText.class);
        target.editTextImagePost = Utils.findRequiredViewAsType(source, R.id.editText_image_post, "field 'editTextImagePost'", EditText.class);
        view = Utils.findRequiredView(source, R.id.clear_image_post, "field 'clearImagePost' and method 'onClick'");
        target.clearImagePost = Utils.castView(view, R.id.clear_image_post, "field 'clearImagePost'", ImageView.class);
        clearImagePostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.frameImageLayoutPost = Utils.findRequiredViewAsType(source, R.id.frame_image_layout_post, "field 'frameImageLayoutPost'", FrameLayout.class);
        // This view is stored as a plain View with no cast, so any view type at that id satisfies
        // the binding.
        target.viewAnswer = Utils.findRequiredView(source, R.id.view_answer, "field 'viewAnswer'");
        view = Utils.findRequiredView(source, R.id.image_attach_answer, "field 'imageAttachAnswer' and method 'onClick'");
        target.imageAttachAnswer = Utils.castView(view, R.id.image_attach_answer, "field 'imageAttachAnswer'", ImageView.class);
        imageAttachAnswerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_skip_post, "field 'buttonSkipPost' and method 'onClick'");
        target.buttonSkipPost = Utils.castView(view, R.id.button_skip_post, "field 'buttonSkipPost'", Button.class);
        buttonSkipPostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_next_post, "field 'buttonNextPost' and method 'onClick'");
        target.buttonNextPost = Utils.castView(view, R.id.button_next_post, "field 'buttonNextPost'", Button.class);
        buttonNextPostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.layoutButtonPost = Utils.findRequiredViewAsType(source, R.id.layout_button_post, "field 'layoutButtonPost'", LinearLayout.class);
        // The close button for the post step is also bound without a listener.
        target.buttonCloseFirstPost = Utils.findRequiredViewAsType(source, R.id.button_close_first_post, "field 'buttonCloseFirstPost'", Button.class);
        // The outer frame and each step's root layout are bound as fields. The activity can then
        // show or hide whole steps rather than single controls.
        target.mainFrameLayout = Utils.findRequiredViewAsType(source, R.id.mainFrameLayout, "field 'mainFrameLayout'", FrameLayout.class);
        target.layoutCreateGroupPost = Utils.findRequiredViewAsType(source, R.id.layout_create_group_post, "field 'layoutCreateGroupPost'", RelativeLayout.class);
    }

    /**
     * Releases all bindings: it nulls the activity's view fields, then removes and drops each
     * stored click listener. This lets the views and the activity be collected independently.
     */
    @Override
    public void unbind() {
        GroupEditGroupActivity target = this.target;
        // A second call finds the target already null and fails fast instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding's reference to the activity is cleared before any field work. Even if a
        // later step threw, the binding would still count as cleared.
        this.target = null;

        // Every field the constructor assigned is nulled here, including the ones without
        // listeners. Any activity code that reads these fields after unbind sees null.
        target.btnBack = null;
        target.textviewHeaderBack = null;
        target.imagePageIcon = null;
        target.textviewHeaderAdminSettings = null;
        target.textViewCreateGroup = null;
        target.buttonCloseGroupCreate = null;
        target.textViewGroupName = null;
        target.textInputGroupName = null;
        target.loadingIndicatorView = null;
        target.imageViewGroupNameBack = null;
        target.textViewSetPrivicy = null;
        target.radioButtonPublic = null;
        target.radioButtonPrivate = null;
        target.radioGroupPrivacy = null;
        target.radioButtonPrivateHidden = null;
        target.radioButtonPtiviteVisible = null;
        target.radioGroupPrivacyVisble = null;
        target.buttonCreateGroupMain = null;
        target.layoutCreateGroupMain = null;
        target.imageViewGroupCoverBack = null;
        target.imageViewGroupCover = null;
        target.editTextImageCover = null;
        target.clearImageCover = null;
        target.imageViewGroupCoverUpload = null;
        target.textViewUploadeCover = null;
        target.layoutCover = null;
        target.buttonCoverColorOne = null;
        target.buttonCoverColorTwo = null;
        target.buttonCoverColorThree = null;
        target.buttonCoverColorFour = null;
        target.layoutCoverColor = null;
        target.editTextGroupDescription = null;
        target.buttonSkipCover = null;
        target.buttonNextCover = null;
        target.layoutButtonCover = null;
        target.buttonCloseCover = null;
        target.layoutCreateGroupCover = null;
        target.imageViewGroupPostBack = null;
        target.editTextFirstPost = null;
        target.editTextImagePost = null;
        target.clearImagePost = null;
        target.frameImageLayoutPost = null;
        target.viewAnswer = null;
        target.imageAttachAnswer = null;
        target.buttonSkipPost = null;
        target.buttonNextPost = null;
        target.layoutButtonPost = null;
        target.buttonCloseFirstPost = null;
        target.mainFrameLayout = null;
        target.layoutCreateGroupPost = null;

        // Listeners are removed through the binding's own view references, because the matching
        // activity fields were nulled above. Each listener holds the activity, so leaving it set
        // would keep the activity reachable from a view that outlives it.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        textviewHeaderBackView.setOnClickListener(null);
        textviewHeaderBackView = null;
        buttonCreateGroupMainView.setOnClickListener(null);
        buttonCreateGroupMainView = null;
        imageViewGroupCoverBackView.setOnClickListener(null);
        imageViewGroupCoverBackView = null;
        clearImageCoverView.setOnClickListener(null);
        clearImageCoverView = null;
        imageViewGroupCoverUploadView.setOnClickListener(null);
        imageViewGroupCoverUploadView = null;
        buttonCoverColorOneView.setOnClickListener(null);
        buttonCoverColorOneView = null;
        buttonCoverColorTwoView.setOnClickListener(null);
        buttonCoverColorTwoView = null;
        buttonCoverColorThreeView.setOnClickListener(null);
        buttonCoverColorThreeView = null;
        buttonCoverColorFourView.setOnClickListener(null);
        buttonCoverColorFourView = null;
        buttonSkipCoverView.setOnClickListener(null);
        buttonSkipCoverView = null;
        buttonNextCoverView.setOnClickListener(null);
        buttonNextCoverView = null;
        imageViewGroupPostBackView.setOnClickListener(null);
        imageViewGroupPostBackView = null;
        clearImagePostView.setOnClickListener(null);
        clearImagePostView = null;
        imageAttachAnswerView.setOnClickListener(null);
        imageAttachAnswerView = null;
        buttonSkipPostView.setOnClickListener(null);
        buttonSkipPostView = null;
        buttonNextPostView.setOnClickListener(null);
        buttonNextPostView = null;
    }
}
