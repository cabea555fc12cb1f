package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.mellevo.wonderpublish.R;

public class ReadChapterActivity_ViewBinding implements Unbinder {
  private ReadChapterActivity target;

  public ReadChapterActivity_ViewBinding(ReadChapterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReadChapterActivity_ViewBinding(ReadChapterActivity target, View source) {
    this.target = target;

    target.btnTextFormat = c_2.c(source, R.id.btnTextFormat, "field 'btnTextFormat'", ImageView.class);
    target.btnNotes = c_2.c(source, R.id.btnNotes, "field 'btnNotes'", ImageView.class);
    target.layoutHighlights = c_2.c(source, R.id.layout_highlights, "field 'layoutHighlights'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadChapterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTextFormat = null;
    target.btnNotes = null;
    target.layoutHighlights = null;
  }
}
