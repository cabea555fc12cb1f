/*
 * Binds the dashboard fragment's layout to its fields. The constructor finds each view by id under
 * the source view, assigns it to the fragment field of the matching type, and installs one
 * debounced click listener per clickable view. Every listener forwards to the fragment's shared
 * onViewClicked. Sixteen views take clicks; fifteen of them also fill a fragment field, while the
 * test-generator view is held only by the binding. unbind, allowed once, nulls all twenty-four
 * fragment fields and then strips every listener through the binding's own references.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSDashboardFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets this to null, so a second unbind is detected.
   */
  private WSDashboardFragment target;

  /**
   * Private references, one per installed listener (sixteen in all), kept so unbind can still
   * reach each view after the fragment's fields are nulled.
   */
  private View txtTodoView;

  private View txtMyTrackerView;

  private View layoutEbookView;

  private View layoutLiveClassView;

  private View layoutCurrentAffairsView;

  private View layoutFlashCardView;

  private View layoutToppersSecretView;

  private View layoutCareerView;

  private View layoutSpView;

  private View layoutMyLibraryView;

  private View layoutMyLibraryNewView;

  private View layoutToDoView;

  private View rlViewMoreView;

  private View textAddToDoView;

  private View textViewMoreView;

  private View layoutTestGeneratorView;

  /**
   * Lookups stop at the first missing or mistyped id. For example, if layout_career were absent,
   * TxtTodo through layoutToppersSecret would already be assigned with listeners attached, and the
   * exception would leave every later field unset.
   */
  public WSDashboardFragment_ViewBinding(final WSDashboardFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the exception for a missing id says
    // which binding needed it.
    view = Utils.findRequiredView(source, R.id.TxtTodo, "field 'TxtTodo' and method 'onViewClicked'");
    target.TxtTodo = Utils.castView(view, R.id.TxtTodo, "field 'TxtTodo'", WSTextView.class);
    txtTodoView = view;
    // doClick passes the clicked view so the one onViewClicked can branch on its id. It calls the
    // captured final constructor argument, not this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.TxtMyTracker, "field 'TxtMyTracker' and method 'onViewClicked'");
    target.TxtMyTracker = Utils.castView(view, R.id.TxtMyTracker, "field 'TxtMyTracker'", WSTextView.class);
    txtMyTrackerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ebook, "field 'layoutEbook' and method 'onViewClicked'");
    target.layoutEbook = Utils.castView(view, R.id.layout_ebook, "field 'layoutEbook'", LinearLayout.class);
    layoutEbookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_liveClass, "field 'layoutLiveClass' and method 'onViewClicked'");
    target.layoutLiveClass = Utils.castView(view, R.id.layout_liveClass, "field 'layoutLiveClass'", LinearLayout.class);
    layoutLiveClassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_current_affairs, "field 'layoutCurrentAffairs' and method 'onViewClicked'");
    target.layoutCurrentAffairs = Utils.castView(view, R.id.layout_current_affairs, "field 'layoutCurrentAffairs'", LinearLayout.class);
    layoutCurrentAffairsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_flashCard, "field 'layoutFlashCard' and method 'onViewClicked'");
    target.layoutFlashCard = Utils.castView(view, R.id.layout_flashCard, "field 'layoutFlashCard'", LinearLayout.class);
    layoutFlashCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_toppersSecret, "field 'layoutToppersSecret' and method 'onViewClicked'");
    target.layoutToppersSecret = Utils.castView(view, R.id.layout_toppersSecret, "field 'layoutToppersSecret'", LinearLayout.class);
    layoutToppersSecretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_career, "field 'layoutCareer' and method 'onViewClicked'");
    target.layoutCareer = Utils.castView(view, R.id.layout_career, "field 'layoutCareer'", LinearLayout.class);
    layoutCareerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sp, "field 'layoutSp' and method 'onViewClicked'");
    target.layoutSp = Utils.castView(view, R.id.layout_sp, "field 'layoutSp'", LinearLayout.class);
    layoutSpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Unlike the neighbouring layouts, this id is cast to ImageButton; castView throws if the
    // layout declares a class that cannot be cast to it.
    view = Utils.findRequiredView(source, R.id.layout_my_library, "field 'layoutMyLibrary' and method 'onViewClicked'");
    target.layoutMyLibrary = Utils.castView(view, R.id.layout_my_library, "field 'layoutMyLibrary'", ImageButton.class);
    layoutMyLibraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // A second my-library entry, bound to its own id and sent to the same handler, so
    // onViewClicked sees a distinct view for each entry.
    view = Utils.findRequiredView(source, R.id.ll_MylibraryLayout, "field 'layoutMyLibraryNew' and method 'onViewClicked'");
    target.layoutMyLibraryNew = Utils.castView(view, R.id.ll_MylibraryLayout, "field 'layoutMyLibraryNew'", LinearLayout.class);
    layoutMyLibraryNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llToDoParentLayout, "field 'layoutToDo' and method 'onViewClicked'");
    target.layoutToDo = Utils.castView(view, R.id.llToDoParentLayout, "field 'layoutToDo'", LinearLayout.class);
    layoutToDoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These seven containers are assigned only, with no listener, so unbind nulls their fields but
    // has nothing to detach for them.
    target.ebookView = Utils.findRequiredViewAsType(source, R.id.ebook_view, "field 'ebookView'", LinearLayout.class);
    target.caView = Utils.findRequiredViewAsType(source, R.id.ca_view, "field 'caView'", LinearLayout.class);
    target.spView = Utils.findRequiredViewAsType(source, R.id.sp_view, "field 'spView'", LinearLayout.class);
    target.lcView = Utils.findRequiredViewAsType(source, R.id.lc_view, "field 'lcView'", LinearLayout.class);
    target.fcView = Utils.findRequiredViewAsType(source, R.id.fc_view, "field 'fcView'", LinearLayout.class);
    target.tsView = Utils.findRequiredViewAsType(source, R.id.ts_view, "field 'tsView'", LinearLayout.class);
    target.ccView = Utils.findRequiredViewAsType(source, R.id.cc_view, "field 'ccView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rlViewMore, "field 'rlViewMore' and method 'onViewClicked'");
    target.rlViewMore = Utils.castView(view, R.id.rlViewMore, "field 'rlViewMore'", RelativeLayout.class);
    rlViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The to-do list and the no-to-do layout are plain field bindings; of this group, only the
    // add-to-do text and the view-more text forward clicks.
    target.recyclerToDo = Utils.findRequiredViewAsType(source, R.id.recyclerToDo, "field 'recyclerToDo'", RecyclerView.class);
    target.linearNoToDo = Utils.findRequiredViewAsType(source, R.id.noToDolayout, "field 'linearNoToDo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.emptytextAddToDo, "field 'textAddToDo' and method 'onViewClicked'");
    target.textAddToDo = Utils.castView(view, R.id.emptytextAddToDo, "field 'textAddToDo'", WSTextView.class);
    textAddToDoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewMore, "field 'textViewMore' and method 'onViewClicked'");
    target.textViewMore = Utils.castView(view, R.id.textViewMore, "field 'textViewMore'", TextView.class);
    textViewMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The description names only the method because this view has no fragment field. The binding's
    // reference is the only one kept, and unbind has no field to null for it.
    view = Utils.findRequiredView(source, R.id.layout_test_generator, "method 'onViewClicked'");
    layoutTestGeneratorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Releases the binding once; a repeat call sees target null and throws IllegalStateException
   * instead of touching the views again.
   */
  @Override
  public void unbind() {
    WSDashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before anything else marks the binding spent, even if a later step here
    // fails.
    this.target = null;

    // One null per field set in the constructor, twenty-four in all. This lets the views be
    // collected while the fragment object persists.
    target.TxtTodo = null;
    target.TxtMyTracker = null;
    target.layoutEbook = null;
    target.layoutLiveClass = null;
    target.layoutCurrentAffairs = null;
    target.layoutFlashCard = null;
    target.layoutToppersSecret = null;
    target.layoutCareer = null;
    target.layoutSp = null;
    target.layoutMyLibrary = null;
    target.layoutMyLibraryNew = null;
    target.layoutToDo = null;
    target.ebookView = null;
    target.caView = null;
    target.spView = null;
    target.lcView = null;
    target.fcView = null;
    target.tsView = null;
    target.ccView = null;
    target.rlViewMore = null;
    target.recyclerToDo = null;
    target.linearNoToDo = null;
    target.textAddToDo = null;
    target.textViewMore = null;

    // Listeners come off through the binding's copies, because the fragment fields were nulled
    // above. Each removal also drops the listener's captured reference to the fragment.
    txtTodoView.setOnClickListener(null);
    txtTodoView = null;
    txtMyTrackerView.setOnClickListener(null);
    txtMyTrackerView = null;
    layoutEbookView.setOnClickListener(null);
    layoutEbookView = null;
    layoutLiveClassView.setOnClickListener(null);
    layoutLiveClassView = null;
    layoutCurrentAffairsView.setOnClickListener(null);
    layoutCurrentAffairsView = null;
    layoutFlashCardView.setOnClickListener(null);
    layoutFlashCardView = null;
    layoutToppersSecretView.setOnClickListener(null);
    layoutToppersSecretView = null;
    layoutCareerView.setOnClickListener(null);
    layoutCareerView = null;
    layoutSpView.setOnClickListener(null);
    layoutSpView = null;
    layoutMyLibraryView.setOnClickListener(null);
    layoutMyLibraryView = null;
    layoutMyLibraryNewView.setOnClickListener(null);
    layoutMyLibraryNewView = null;
    layoutToDoView.setOnClickListener(null);
    layoutToDoView = null;
    rlViewMoreView.setOnClickListener(null);
    rlViewMoreView = null;
    textAddToDoView.setOnClickListener(null);
    textAddToDoView = null;
    textViewMoreView.setOnClickListener(null);
    textViewMoreView = null;
    // The test-generator listener is removed here even though no fragment field was ever set for
    // it. Skipping this step would leave the fragment reachable from that view.
    layoutTestGeneratorView.setOnClickListener(null);
    layoutTestGeneratorView = null;
  }
}
