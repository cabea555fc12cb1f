/*
 * Connects WSAskDoubtsActivity's view fields to views in its layout, and routes clicks on twelve
 * of those views to the activity's single onViewClicked method. The constructor passes each layout
 * id, a label naming the target field and usually the expected class to a Utils helper, then assigns
 * the result to the matching activity field. For clickable views it also keeps the untyped view
 * and attaches a DebouncingOnClickListener. unbind() reverses all of this exactly once: it drops the target,
 * nulls all 39 activity fields, then detaches and drops the twelve listener views.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSAskDoubtsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields get assigned; unbind sets it to null, and that null is what makes a
   * second unbind call fail.
   */
  private WSAskDoubtsActivity target;

  /**
   * Each of the twelve View fields like this one keeps a view that got a click listener in the
   * constructor, because unbind needs the view itself, not the activity field, to remove that
   * listener later.
   */
  private View imageAttachView;

  private View imageCameraView;

  private View buttonNextView;

  private View buttonCancelView;

  private View buttonAddView;

  private View clearImageView;

  private View textviewQuestionView;

  private View clearImageAnswerView;

  private View imageAttachAnswerView;

  private View imageCameraAnswerView;

  private View buttonNextAnswerView;

  private View clearFullQuestionView;

  /**
   * Passes the activity window's decor view as the source view for every binding; getWindow() is
   * called at once, so this needs an activity that already has its window.
   */
  public WSAskDoubtsActivity_ViewBinding(WSAskDoubtsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because each click listener created below is an anonymous class that captures
   * it; that capture is also why unbind has to detach the listeners.
   */
  public WSAskDoubtsActivity_ViewBinding(final WSAskDoubtsActivity target, View source) {
    this.target = target;

    // Reused for every clickable view: it holds the result of Utils.findRequiredView until the typed field, the
    // stored listener field and the listener are all set from it.
    View view;
    // Non-clickable views take one Utils.findRequiredViewAsType call with the source, the id, a label naming the field
    // and the expected class, and the result goes straight into the activity field.
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
    target.editTextQuestion = Utils.findRequiredViewAsType(source, R.id.editText_question, "field 'editTextQuestion'", EditText.class);
    // Clickable views take two steps: Utils.findRequiredView with source and id yields an untyped View, then Utils.castView
    // gets that view, the id and the class to fill the typed field, while the untyped view is kept
    // for the listener.
    view = Utils.findRequiredView(source, R.id.image_attach, "field 'imageAttach' and method 'onViewClicked'");
    target.imageAttach = Utils.castView(view, R.id.image_attach, "field 'imageAttach'", ImageView.class);
    imageAttachView = view;
    // Every listener's doClick passes the clicked view to the same target.onViewClicked, so that
    // method has only v to tell the twelve views apart. If Utils.findRequiredView returned null, setOnClickListener
    // would throw here, so a finished constructor leaves all twelve stored views non-null, which
    // unbind depends on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_camera, "field 'imageCamera' and method 'onViewClicked'");
    target.imageCamera = Utils.castView(view, R.id.image_camera, "field 'imageCamera'", ImageView.class);
    imageCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'buttonNext' and method 'onViewClicked'");
    target.buttonNext = Utils.castView(view, R.id.button_next, "field 'buttonNext'", Button.class);
    buttonNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.relativeLayoutBody = Utils.findRequiredViewAsType(source, R.id.relative_layout_body, "field 'relativeLayoutBody'", RelativeLayout.class);
    target.editTextImage = Utils.findRequiredViewAsType(source, R.id.editText_image, "field 'editTextImage'", EditText.class);
    target.disableView = Utils.findRequiredViewAsType(source, R.id.disable_view, "field 'disableView'", FrameLayout.class);
    target.bottomSheetAddTags = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_add_tags, "field 'bottomSheetAddTags'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onViewClicked'");
    target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The id is button_submit but the label and field are buttonAdd, so a search for one name will
    // not find the other.
    view = Utils.findRequiredView(source, R.id.button_submit, "field 'buttonAdd' and method 'onViewClicked'");
    target.buttonAdd = Utils.castView(view, R.id.button_submit, "field 'buttonAdd'", Button.class);
    buttonAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mainLoader = Utils.findRequiredViewAsType(source, R.id.mainLoader, "field 'mainLoader'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.clear_image, "field 'clearImage' and method 'onViewClicked'");
    target.clearImage = Utils.castView(view, R.id.clear_image, "field 'clearImage'", ImageView.class);
    clearImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.frameImageLayout = Utils.findRequiredViewAsType(source, R.id.frame_image_layout, "field 'frameImageLayout'", FrameLayout.class);
    target.relativeLayoutQuestion = Utils.findRequiredViewAsType(source, R.id.relative_layout_question, "field 'relativeLayoutQuestion'", RelativeLayout.class);
    // A TextView, not a button, is among the clickable views, and it shares onViewClicked with the
    // rest.
    view = Utils.findRequiredView(source, R.id.textview_question, "field 'textviewQuestion' and method 'onViewClicked'");
    target.textviewQuestion = Utils.castView(view, R.id.textview_question, "field 'textviewQuestion'", TextView.class);
    textviewQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.editTextAnswer = Utils.findRequiredViewAsType(source, R.id.editText_answer, "field 'editTextAnswer'", EditText.class);
    target.editTextImageAnswer = Utils.findRequiredViewAsType(source, R.id.editText_image_answer, "field 'editTextImageAnswer'", EditText.class);
    view = Utils.findRequiredView(source, R.id.clear_image_answer, "field 'clearImageAnswer' and method 'onViewClicked'");
    target.clearImageAnswer = Utils.castView(view, R.id.clear_image_answer, "field 'clearImageAnswer'", ImageView.class);
    clearImageAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.frameImageLayoutAnswer = Utils.findRequiredViewAsType(source, R.id.frame_image_layout_answer, "field 'frameImageLayoutAnswer'", FrameLayout.class);
    // viewAnswer is stored as a plain View straight from Utils.findRequiredView, with no class argument and no
    // listener, unlike every other Utils.findRequiredView result here.
    target.viewAnswer = Utils.findRequiredView(source, R.id.view_answer, "field 'viewAnswer'");
    view = Utils.findRequiredView(source, R.id.image_attach_answer, "field 'imageAttachAnswer' and method 'onViewClicked'");
    target.imageAttachAnswer = Utils.castView(view, R.id.image_attach_answer, "field 'imageAttachAnswer'", ImageView.class);
    imageAttachAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_camera_answer, "field 'imageCameraAnswer' and method 'onViewClicked'");
    target.imageCameraAnswer = Utils.castView(view, R.id.image_camera_answer, "field 'imageCameraAnswer'", ImageView.class);
    imageCameraAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next_answer, "field 'buttonNextAnswer' and method 'onViewClicked'");
    target.buttonNextAnswer = Utils.castView(view, R.id.button_next_answer, "field 'buttonNextAnswer'", Button.class);
    buttonNextAnswerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.linerLayoutButtonControlAnswer = Utils.findRequiredViewAsType(source, R.id.liner_layout_button_control_answer, "field 'linerLayoutButtonControlAnswer'", LinearLayout.class);
    target.relativeLayoutAnswer = Utils.findRequiredViewAsType(source, R.id.relative_layout_answer, "field 'relativeLayoutAnswer'", RelativeLayout.class);
    // The three Spinner fields for level, syllabus and grade are bound without any listener;
    // nothing in this class reacts to their selection.
    target.spinnerDoubtLevel = Utils.findRequiredViewAsType(source, R.id.spinner_doubt_level, "field 'spinnerDoubtLevel'", Spinner.class);
    target.linerLayoutSpinners = Utils.findRequiredViewAsType(source, R.id.liner_layout_spinners, "field 'linerLayoutSpinners'", LinearLayout.class);
    target.spinnerDoubtSyllabus = Utils.findRequiredViewAsType(source, R.id.spinner_doubt_syllabus, "field 'spinnerDoubtSyllabus'", Spinner.class);
    target.spinnerDoubtGrade = Utils.findRequiredViewAsType(source, R.id.spinner_doubt_grade, "field 'spinnerDoubtGrade'", Spinner.class);
    target.imageViewAvatar = Utils.findRequiredViewAsType(source, R.id.imageView_avatar, "field 'imageViewAvatar'", ImageView.class);
    target.textviewUser = Utils.findRequiredViewAsType(source, R.id.textview_user, "field 'textviewUser'", TextView.class);
    target.layoutUser = Utils.findRequiredViewAsType(source, R.id.layout_user, "field 'layoutUser'", LinearLayout.class);
    target.textviewDateTime = Utils.findRequiredViewAsType(source, R.id.textview_date_time, "field 'textviewDateTime'", TextView.class);
    target.textviewFullQuestion = Utils.findRequiredViewAsType(source, R.id.textview_full_question, "field 'textviewFullQuestion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_full_question, "field 'clearFullQuestion' and method 'onViewClicked'");
    target.clearFullQuestion = Utils.castView(view, R.id.clear_full_question, "field 'clearFullQuestion'", ImageView.class);
    clearFullQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.frameLayoutFullQuestion = Utils.findRequiredViewAsType(source, R.id.frameLayout_full_question, "field 'frameLayoutFullQuestion'", FrameLayout.class);
  }

  /**
   * Tears down in three steps: take and clear target, null every activity field, then detach the
   * listeners. The last step goes through the stored views, so it still works after the activity
   * fields are gone.
   */
  @Override
  public void unbind() {
    WSAskDoubtsActivity target = this.target;
    // A second call finds target already null and throws IllegalStateException; for example,
    // unbind(); unbind(); fails on the second call before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the 39 fields in the same order the constructor set them, which drops the activity's
    // references to its views; a field added to the constructor needs a matching line here.
    target.btnBack = null;
    target.collapsingToolbarLayout = null;
    target.pageTitle = null;
    target.editTextQuestion = null;
    target.imageAttach = null;
    target.imageCamera = null;
    target.buttonNext = null;
    target.relativeLayoutBody = null;
    target.editTextImage = null;
    target.disableView = null;
    target.bottomSheetAddTags = null;
    target.buttonCancel = null;
    target.buttonAdd = null;
    target.mainLoader = null;
    target.clearImage = null;
    target.frameImageLayout = null;
    target.relativeLayoutQuestion = null;
    target.textviewQuestion = null;
    target.editTextAnswer = null;
    target.editTextImageAnswer = null;
    target.clearImageAnswer = null;
    target.frameImageLayoutAnswer = null;
    target.viewAnswer = null;
    target.imageAttachAnswer = null;
    target.imageCameraAnswer = null;
    target.buttonNextAnswer = null;
    target.linerLayoutButtonControlAnswer = null;
    target.relativeLayoutAnswer = null;
    target.spinnerDoubtLevel = null;
    target.linerLayoutSpinners = null;
    target.spinnerDoubtSyllabus = null;
    target.spinnerDoubtGrade = null;
    target.imageViewAvatar = null;
    target.textviewUser = null;
    target.layoutUser = null;
    target.textviewDateTime = null;
    target.textviewFullQuestion = null;
    target.clearFullQuestion = null;
    target.frameLayoutFullQuestion = null;

    // Setting each listener to null releases the anonymous DebouncingOnClickListener, which holds the activity;
    // without this, a view that outlives the activity would keep the activity reachable. Each
    // stored view is then dropped too.
    imageAttachView.setOnClickListener(null);
    imageAttachView = null;
    imageCameraView.setOnClickListener(null);
    imageCameraView = null;
    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
    buttonAddView.setOnClickListener(null);
    buttonAddView = null;
    clearImageView.setOnClickListener(null);
    clearImageView = null;
    textviewQuestionView.setOnClickListener(null);
    textviewQuestionView = null;
    clearImageAnswerView.setOnClickListener(null);
    clearImageAnswerView = null;
    imageAttachAnswerView.setOnClickListener(null);
    imageAttachAnswerView = null;
    imageCameraAnswerView.setOnClickListener(null);
    imageCameraAnswerView = null;
    buttonNextAnswerView.setOnClickListener(null);
    buttonNextAnswerView = null;
    clearFullQuestionView.setOnClickListener(null);
    clearFullQuestionView = null;
  }
}
