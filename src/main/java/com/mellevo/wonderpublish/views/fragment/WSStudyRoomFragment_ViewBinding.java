/*
 * Binds the views of a study-room fragment layout to fields of WSStudyRoomFragment and routes taps
 * on 21 of those views to the fragment's single onClick method. The constructor looks up each view
 * by resource id inside the given source view, checks its type and stores it in the matching
 * fragment field. For clickable views it also keeps the view in a private field of this binder and
 * installs a debouncing listener that forwards to onClick. unbind reverses the work: it drops the
 * fragment reference, nulls every bound fragment field, then removes each listener using the kept
 * views. A binder is built once for a source view and unbound once; a second unbind throws.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;

public class WSStudyRoomFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; set by the constructor and cleared by unbind, so null
   * here means the bindings are already gone.
   */
  private WSStudyRoomFragment target;

  /**
   * Kept only for unbind, which needs a handle on each clickable view after the fragment's own
   * fields have been nulled; every field from here to buttonCloseFirstPostView follows the same
   * pattern.
   */
  private View imageViewCreateGroupEmptyView;

  private View buttonCreateGroupMainView;

  private View imageViewGroupCoverUploadView;

  private View buttonCoverColorOneView;

  private View buttonCoverColorTwoView;

  private View buttonCoverColorThreeView;

  private View buttonCoverColorFourView;

  private View buttonSkipCoverView;

  private View buttonNextCoverView;

  private View imageViewGroupCoverBackView;

  private View imageViewGroupPostBackView;

  private View imageAttachAnswerView;

  private View buttonSkipPostView;

  private View buttonNextPostView;

  private View clearImagePostView;

  private View clearImageCoverView;

  private View textViewMyGroupView;

  private View textViewDiscoveryGroupView;

  private View buttonCloseGroupCreateView;

  private View buttonCloseCoverView;

  private View buttonCloseFirstPostView;

  /**
   * Every id must be present in source, or Utils throws and construction stops midway, leaving the
   * fields and listeners bound before the failure in place. Lookups run in a fixed order, so the
   * first missing or mistyped view is the one reported.
   */
  public WSStudyRoomFragment_ViewBinding(WSStudyRoomFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the found view while it is cast, stored and given a
    // listener.
    View view;
    // The description text only feeds the exception message when the id is missing; it names both
    // the field and the click method so the error points at both bindings.
    view = Utils.findRequiredView(source, R.id.imageView_create_group_empty, "field 'imageViewCreateGroupEmpty' and method 'onClick'");
    // castView verifies the found view is an ImageView before assignment, so a layout that uses
    // another widget type for this id fails here rather than later with a ClassCastException.
    target.imageViewCreateGroupEmpty = Utils.castView(view, R.id.imageView_create_group_empty, "field 'imageViewCreateGroupEmpty'", ImageView.class);
    // Stored separately because unbind nulls target.imageViewCreateGroupEmpty before it clears
    // listeners and so cannot reach the view through the fragment.
    imageViewCreateGroupEmptyView = view;
    // The anonymous listener captures the constructor's target parameter, not this.target, so it
    // keeps calling the fragment even after unbind clears this.target; that is why unbind must
    // also remove it from the view. The debouncing base class drops repeat taps arriving before
    // the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All clickable views share this one callback; the fragment tells them apart from the
        // clicked view, normally by its id.
        target.onClick(clicked);
      }
    });
    // Plain lookup plus type check for views the fragment reads or shows but does not receive
    // clicks from; no binder field is kept for these because unbind only needs to null the
    // fragment field.
    target.layoutEmptyCreateGroup = Utils.findRequiredViewAsType(source, R.id.layout_empty_create_group, "field 'layoutEmptyCreateGroup'", LinearLayout.class);
    target.textViewCreateGroup = Utils.findRequiredViewAsType(source, R.id.textView_create_group, "field 'textViewCreateGroup'", TextView.class);
    target.textViewGroupName = Utils.findRequiredViewAsType(source, R.id.textView_group_name, "field 'textViewGroupName'", TextInputEditText.class);
    target.textInputGroupName = Utils.findRequiredViewAsType(source, R.id.text_input_group_name, "field 'textInputGroupName'", TextInputLayout.class);
    target.textViewSetPrivicy = Utils.findRequiredViewAsType(source, R.id.textView_set_privicy, "field 'textViewSetPrivicy'", TextView.class);
    target.radioButtonPublic = Utils.findRequiredViewAsType(source, R.id.radioButton_public, "field 'radioButtonPublic'", RadioButton.class);
    target.radioButtonPrivate = Utils.findRequiredViewAsType(source, R.id.radioButton_private, "field 'radioButtonPrivate'", RadioButton.class);
    target.radioGroupPrivacy = Utils.findRequiredViewAsType(source, R.id.radioGroup_privacy, "field 'radioGroupPrivacy'", RadioGroup.class);
    // Same click wiring as the empty-state image: lookup, Button type check, kept reference,
    // forwarding listener.
    view = Utils.findRequiredView(source, R.id.button_create_group_main, "field 'buttonCreateGroupMain' and method 'onClick'");
    target.buttonCreateGroupMain = Utils.castView(view, R.id.button_create_group_main, "field 'buttonCreateGroupMain'", Button.class);
    buttonCreateGroupMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutCreateGroupMain = Utils.findRequiredViewAsType(source, R.id.layout_create_group_main, "field 'layoutCreateGroupMain'", RelativeLayout.class);
    // Only the reference is bound; any refresh listener on this layout has to be set by the
    // fragment itself.
    target.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swipeToRefresh, "field 'swipeToRefresh'", SwipeRefreshLayout.class);
    target.imageViewGroupCover = Utils.findRequiredViewAsType(source, R.id.imageView_group_cover, "field 'imageViewGroupCover'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.imageView_group_cover_upload, "field 'imageViewGroupCoverUpload' and method 'onClick'");
    target.imageViewGroupCoverUpload = Utils.castView(view, R.id.imageView_group_cover_upload, "field 'imageViewGroupCoverUpload'", ImageView.class);
    imageViewGroupCoverUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.textViewUploadeCover = Utils.findRequiredViewAsType(source, R.id.textView_uploade_cover, "field 'textViewUploadeCover'", TextView.class);
    target.layoutCover = Utils.findRequiredViewAsType(source, R.id.layout_cover, "field 'layoutCover'", RelativeLayout.class);
    // The four cover-colour buttons share the same onClick, so choosing among colours depends on
    // the fragment inspecting the clicked view's id.
    view = Utils.findRequiredView(source, R.id.button_cover_color_one, "field 'buttonCoverColorOne' and method 'onClick'");
    target.buttonCoverColorOne = Utils.castView(view, R.id.button_cover_color_one, "field 'buttonCoverColorOne'", Button.class);
    buttonCoverColorOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cover_color_two, "field 'buttonCoverColorTwo' and method 'onClick'");
    target.buttonCoverColorTwo = Utils.castView(view, R.id.button_cover_color_two, "field 'buttonCoverColorTwo'", Button.class);
    buttonCoverColorTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cover_color_three, "field 'buttonCoverColorThree' and method 'onClick'");
    target.buttonCoverColorThree = Utils.castView(view, R.id.button_cover_color_three, "field 'buttonCoverColorThree'", Button.class);
    buttonCoverColorThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cover_color_four, "field 'buttonCoverColorFour' and method 'onClick'");
    target.buttonCoverColorFour = Utils.castView(view, R.id.button_cover_color_four, "field 'buttonCoverColorFour'", Button.class);
    buttonCoverColorFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutCoverColor = Utils.findRequiredViewAsType(source, R.id.layout_cover_color, "field 'layoutCoverColor'", LinearLayout.class);
    target.editTextGroupDescription = Utils.findRequiredViewAsType(source, R.id.editText_group_description, "field 'editTextGroupDescription'", EditText.class);
    // Skip and next on the cover step both route to onClick; which step of group creation they
    // advance to is decided there, not here.
    view = Utils.findRequiredView(source, R.id.button_skip_cover, "field 'buttonSkipCover' and method 'onClick'");
    target.buttonSkipCover = Utils.castView(view, R.id.button_skip_cover, "field 'buttonSkipCover'", Button.class);
    buttonSkipCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next_cover, "field 'buttonNextCover' and method 'onClick'");
    target.buttonNextCover = Utils.castView(view, R.id.button_next_cover, "field 'buttonNextCover'", Button.class);
    buttonNextCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutCreateGroupCover = Utils.findRequiredViewAsType(source, R.id.layout_create_group_cover, "field 'layoutCreateGroupCover'", RelativeLayout.class);
    // Back arrow on the cover step; bound with a click listener like the buttons.
    view = Utils.findRequiredView(source, R.id.imageView_group_cover_back, "field 'imageViewGroupCoverBack' and method 'onClick'");
    target.imageViewGroupCoverBack = Utils.castView(view, R.id.imageView_group_cover_back, "field 'imageViewGroupCoverBack'", ImageView.class);
    imageViewGroupCoverBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutButtonCover = Utils.findRequiredViewAsType(source, R.id.layout_button_cover, "field 'layoutButtonCover'", LinearLayout.class);
    // Back arrow on the first-post step, wired the same way as the cover step's back arrow.
    view = Utils.findRequiredView(source, R.id.imageView_group_post_back, "field 'imageViewGroupPostBack' and method 'onClick'");
    target.imageViewGroupPostBack = Utils.castView(view, R.id.imageView_group_post_back, "field 'imageViewGroupPostBack'", ImageView.class);
    imageViewGroupPostBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.editTextFirstPost = Utils.findRequiredViewAsType(source, R.id.editText_first_post, "field 'editTextFirstPost'", EditText.class);
    // Attachment icon for the first post; its click also goes through the shared onClick.
    view = Utils.findRequiredView(source, R.id.image_attach_answer, "field 'imageAttachAnswer' and method 'onClick'");
    target.imageAttachAnswer = Utils.castView(view, R.id.image_attach_answer, "field 'imageAttachAnswer'", ImageView.class);
    imageAttachAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_skip_post, "field 'buttonSkipPost' and method 'onClick'");
    target.buttonSkipPost = Utils.castView(view, R.id.button_skip_post, "field 'buttonSkipPost'", Button.class);
    buttonSkipPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next_post, "field 'buttonNextPost' and method 'onClick'");
    target.buttonNextPost = Utils.castView(view, R.id.button_next_post, "field 'buttonNextPost'", Button.class);
    buttonNextPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutButtonPost = Utils.findRequiredViewAsType(source, R.id.layout_button_post, "field 'layoutButtonPost'", LinearLayout.class);
    target.layoutCreateGroupPost = Utils.findRequiredViewAsType(source, R.id.layout_create_group_post, "field 'layoutCreateGroupPost'", RelativeLayout.class);
    target.radioButtonPtiviteVisible = Utils.findRequiredViewAsType(source, R.id.radioButton_ptivite_visible, "field 'radioButtonPtiviteVisible'", RadioButton.class);
    target.radioButtonPrivateHidden = Utils.findRequiredViewAsType(source, R.id.radioButton_private_hidden, "field 'radioButtonPrivateHidden'", RadioButton.class);
    target.radioGroupPrivacyVisble = Utils.findRequiredViewAsType(source, R.id.radioGroup_privacy_visble, "field 'radioGroupPrivacyVisble'", RadioGroup.class);
    target.editTextImageCover = Utils.findRequiredViewAsType(source, R.id.editText_image_cover, "field 'editTextImageCover'", EditText.class);
    target.editTextImagePost = Utils.findRequiredViewAsType(source, R.id.editText_image_post, "field 'editTextImagePost'", EditText.class);
    // Clear icon for the post image, paired with clearImageCover below for the cover image; both
    // forward to onClick.
    view = Utils.findRequiredView(source, R.id.clear_image_post, "field 'clearImagePost' and method 'onClick'");
    target.clearImagePost = Utils.castView(view, R.id.clear_image_post, "field 'clearImagePost'", ImageView.class);
    clearImagePostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.frameImageLayoutPost = Utils.findRequiredViewAsType(source, R.id.frame_image_layout_post, "field 'frameImageLayoutPost'", FrameLayout.class);
    // Uses findRequiredView with no type argument, so any widget kind satisfies this binding and
    // the field receives a plain View.
    target.viewAnswer = Utils.findRequiredView(source, R.id.view_answer, "field 'viewAnswer'");
    view = Utils.findRequiredView(source, R.id.clear_image_cover, "field 'clearImageCover' and method 'onClick'");
    target.clearImageCover = Utils.castView(view, R.id.clear_image_cover, "field 'clearImageCover'", ImageView.class);
    clearImageCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Search box for groups; only the reference is bound, so text listeners and adapters are the
    // fragment's job.
    target.autocompleteTextViewSearchGroup = Utils.findRequiredViewAsType(source, R.id.autocomplete_textView_search_group, "field 'autocompleteTextViewSearchGroup'", AutoCompleteTextView.class);
    target.layoutMyGroupDiscoveryHeader = Utils.findRequiredViewAsType(source, R.id.layout_my_group_discovery_header, "field 'layoutMyGroupDiscoveryHeader'", LinearLayout.class);
    target.shimmerLoadingLayout = Utils.findRequiredViewAsType(source, R.id.shimmerLoadingLayout, "field 'shimmerLoadingLayout'", ShimmerFrameLayout.class);
    target.recyclerViewGroups = Utils.findRequiredViewAsType(source, R.id.recyclerView_groups, "field 'recyclerViewGroups'", RecyclerView.class);
    // My-group and discovery tabs both forward to onClick, which is where switching between the
    // two lists must happen.
    view = Utils.findRequiredView(source, R.id.textView_my_group, "field 'textViewMyGroup' and method 'onClick'");
    target.textViewMyGroup = Utils.castView(view, R.id.textView_my_group, "field 'textViewMyGroup'", TextView.class);
    textViewMyGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_discovery_group, "field 'textViewDiscoveryGroup' and method 'onClick'");
    target.textViewDiscoveryGroup = Utils.castView(view, R.id.textView_discovery_group, "field 'textViewDiscoveryGroup'", TextView.class);
    textViewDiscoveryGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.layoutGroupListAndSearch = Utils.findRequiredViewAsType(source, R.id.layout_group_list_and_search, "field 'layoutGroupListAndSearch'", RelativeLayout.class);
    // The field is matched by resource id, not by name, so layoutSearchGroup is filled from
    // layout_search; renaming the id in the layout means changing it here too.
    target.layoutSearchGroup = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearchGroup'", RelativeLayout.class);
    // Bound from the groupLoader id into loadingIndicatorView; again the id and field names
    // differ.
    target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.groupLoader, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    // The three close buttons cover the create, cover and first-post steps; each forwards to the
    // same onClick.
    view = Utils.findRequiredView(source, R.id.button_close_group_create, "field 'buttonCloseGroupCreate' and method 'onClick'");
    target.buttonCloseGroupCreate = Utils.castView(view, R.id.button_close_group_create, "field 'buttonCloseGroupCreate'", Button.class);
    buttonCloseGroupCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close_cover, "field 'buttonCloseCover' and method 'onClick'");
    target.buttonCloseCover = Utils.castView(view, R.id.button_close_cover, "field 'buttonCloseCover'", Button.class);
    buttonCloseCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_close_first_post, "field 'buttonCloseFirstPost' and method 'onClick'");
    target.buttonCloseFirstPost = Utils.castView(view, R.id.button_close_first_post, "field 'buttonCloseFirstPost'", Button.class);
    buttonCloseFirstPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The id spelling here must match the layout resource exactly, since a mismatch compiles only
    // if R still defines that name.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_seroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.idPBLoading, "field 'progressBar'", ProgressBar.class);
    // Last lookup; when it returns, every required view was found and all 21 click listeners are
    // installed.
    target.lottieAnimationViewShare = Utils.findRequiredViewAsType(source, R.id.animationView, "field 'lottieAnimationViewShare'", LottieAnimationView.class);
  }

  /**
   * Releases every view reference held by the fragment and by this binder and detaches all
   * listeners. Must be called at most once, after a successful construction.
   */
  @Override
  public void unbind() {
    // Local copy so the field can be cleared at once while the fragment's fields are still
    // reachable below.
    WSStudyRoomFragment target = this.target;
    // Guards against a double unbind; the second call fails here before touching any field or
    // listener.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work so that this binder reports itself as unbound from now on.
    this.target = null;

    // Nulling each field stops the fragment from holding views of a torn-down layout; code that
    // reads these fields afterwards gets null and must check for it.
    target.imageViewCreateGroupEmpty = null;
    target.layoutEmptyCreateGroup = null;
    target.textViewCreateGroup = null;
    target.textViewGroupName = null;
    target.textInputGroupName = null;
    target.textViewSetPrivicy = null;
    target.radioButtonPublic = null;
    target.radioButtonPrivate = null;
    target.radioGroupPrivacy = null;
    target.buttonCreateGroupMain = null;
    target.layoutCreateGroupMain = null;
    target.swipeToRefresh = null;
    target.imageViewGroupCover = null;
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
    target.layoutCreateGroupCover = null;
    target.imageViewGroupCoverBack = null;
    target.layoutButtonCover = null;
    target.imageViewGroupPostBack = null;
    target.editTextFirstPost = null;
    target.imageAttachAnswer = null;
    target.buttonSkipPost = null;
    target.buttonNextPost = null;
    target.layoutButtonPost = null;
    target.layoutCreateGroupPost = null;
    target.radioButtonPtiviteVisible = null;
    target.radioButtonPrivateHidden = null;
    target.radioGroupPrivacyVisble = null;
    target.editTextImageCover = null;
    target.editTextImagePost = null;
    target.clearImagePost = null;
    target.frameImageLayoutPost = null;
    target.viewAnswer = null;
    target.clearImageCover = null;
    target.autocompleteTextViewSearchGroup = null;
    target.layoutMyGroupDiscoveryHeader = null;
    target.shimmerLoadingLayout = null;
    target.recyclerViewGroups = null;
    target.textViewMyGroup = null;
    target.textViewDiscoveryGroup = null;
    target.layoutGroupListAndSearch = null;
    target.layoutSearchGroup = null;
    target.loadingIndicatorView = null;
    target.buttonCloseGroupCreate = null;
    target.buttonCloseCover = null;
    target.buttonCloseFirstPost = null;
    target.nestedScrollView = null;
    target.progressBar = null;
    target.lottieAnimationViewShare = null;

    // The kept view fields are non-null here because a constructor that returned normally set all
    // 21 of them. Removing the listener drops the captured fragment reference from the view.
    imageViewCreateGroupEmptyView.setOnClickListener(null);
    // Nulled after the listener is removed, since the view reference is needed to call
    // setOnClickListener.
    imageViewCreateGroupEmptyView = null;
    buttonCreateGroupMainView.setOnClickListener(null);
    buttonCreateGroupMainView = null;
    imageViewGroupCoverUploadView.setOnClickListener(null);
    imageViewGroupCoverUploadView = null;
    // Each colour button is detached in turn; adding or removing a clickable view means editing
    // the constructor, this list and the kept-view fields together.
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
    imageViewGroupCoverBackView.setOnClickListener(null);
    imageViewGroupCoverBackView = null;
    // Post-step back arrow, detached like the cover-step back arrow above it.
    imageViewGroupPostBackView.setOnClickListener(null);
    imageViewGroupPostBackView = null;
    imageAttachAnswerView.setOnClickListener(null);
    imageAttachAnswerView = null;
    buttonSkipPostView.setOnClickListener(null);
    buttonSkipPostView = null;
    buttonNextPostView.setOnClickListener(null);
    buttonNextPostView = null;
    // Both clear icons lose their listeners here, so taps after unbind no longer reach the
    // fragment.
    clearImagePostView.setOnClickListener(null);
    clearImagePostView = null;
    clearImageCoverView.setOnClickListener(null);
    clearImageCoverView = null;
    textViewMyGroupView.setOnClickListener(null);
    textViewMyGroupView = null;
    textViewDiscoveryGroupView.setOnClickListener(null);
    textViewDiscoveryGroupView = null;
    // Close buttons are detached the same way as the rest.
    buttonCloseGroupCreateView.setOnClickListener(null);
    buttonCloseGroupCreateView = null;
    buttonCloseCoverView.setOnClickListener(null);
    buttonCloseCoverView = null;
    // Final detach; after this the binder holds no references to the fragment or its views.
    buttonCloseFirstPostView.setOnClickListener(null);
    buttonCloseFirstPostView = null;
  }
}
