/*
 * Binds three views of ReadChapterActivity, looked up by id, into its fields, and clears those
 * fields again on unbind.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;

public class ReadChapterActivity_ViewBinding implements Unbinder {
  private ReadChapterActivity target;

  public ReadChapterActivity_ViewBinding(ReadChapterActivity target) {
    // Looks the views up in the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ReadChapterActivity_ViewBinding(ReadChapterActivity target, View source) {
    this.target = target;

    // Throws when a view is missing or has the wrong type. The description names the field in the
    // error.
    target.btnTextFormat = Utils.findRequiredViewAsType(source, R.id.btnTextFormat, "field 'btnTextFormat'", ImageView.class);
    target.btnNotes = Utils.findRequiredViewAsType(source, R.id.btnNotes, "field 'btnNotes'", ImageView.class);
    target.layoutHighlights = Utils.findRequiredViewAsType(source, R.id.layout_highlights, "field 'layoutHighlights'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadChapterActivity target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTextFormat = null;
    target.btnNotes = null;
    target.layoutHighlights = null;
  }
}
