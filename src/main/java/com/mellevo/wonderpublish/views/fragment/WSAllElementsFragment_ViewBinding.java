/*
 * Connects WSAllElementsFragment's view fields to the views in a given layout and later releases
 * them. The constructor looks up each id in source and assigns the typed view to the matching
 * field of target. unbind clears those same fields and works only once; afterwards the binding no
 * longer refers to the fragment.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSAllElementsFragment_ViewBinding implements Unbinder {
  private WSAllElementsFragment target;

  /**
   * Utils.findRequiredViewAsType throws, naming the field, when a view is missing or of a
   * different type. A layout lacking any of these ids therefore cannot be bound.
   */
  public WSAllElementsFragment_ViewBinding(WSAllElementsFragment target, View source) {
    this.target = target;

    target.ballonHeaderRootView = Utils.findRequiredViewAsType(source, R.id.ballon_header_root_view, "field 'ballonHeaderRootView'", RelativeLayout.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", TextView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
    target.buttonViewNotes = Utils.findRequiredViewAsType(source, R.id.button_view_notes, "field 'buttonViewNotes'", TextView.class);
    target.linerLayoutAddResourceOpt = Utils.findRequiredViewAsType(source, R.id.liner_layout_add_resourse_opt, "field 'linerLayoutAddResourceOpt'", LinearLayout.class);
    target.getNotes = Utils.findRequiredViewAsType(source, R.id.getNotes, "field 'getNotes'", WSTextView.class);
    target.getVideo = Utils.findRequiredViewAsType(source, R.id.getVideos, "field 'getVideo'", WSTextView.class);
    target.createTest = Utils.findRequiredViewAsType(source, R.id.createTest, "field 'createTest'", WSTextView.class);
    target.goToDoubts = Utils.findRequiredViewAsType(source, R.id.goToDoubts, "field 'goToDoubts'", WSTextView.class);
    target.addMore = Utils.findRequiredViewAsType(source, R.id.addMore, "field 'addMore'", WSTextView.class);
    target.pomodoroTimerLayout = Utils.findRequiredViewAsType(source, R.id.layout_timer, "field 'pomodoroTimerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    WSAllElementsFragment target = this.target;
    // A second call finds target already null and throws, so each binding is unbound at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the fragment stops holding these views.
    target.ballonHeaderRootView = null;
    target.pageTitle = null;
    target.btnBack = null;
    target.buttonViewNotes = null;
    target.linerLayoutAddResourceOpt = null;
    target.getNotes = null;
    target.getVideo = null;
    target.createTest = null;
    target.goToDoubts = null;
    target.addMore = null;
    target.pomodoroTimerLayout = null;
  }
}
