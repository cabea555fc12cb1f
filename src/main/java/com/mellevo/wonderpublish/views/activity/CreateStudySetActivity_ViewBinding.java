/*
 * Generated ButterKnife binder for CreateStudySetActivity. The constructor finds pageTitle and
 * btnBack by id and makes btnNext call saveRevision; unbind clears those references and the
 * listener. The single-argument constructor searches the activity's decor view. A missing id makes
 * the lookup fail with the quoted field or method name in its message.
 */
package com.mellevo.wonderpublish.views.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class CreateStudySetActivity_ViewBinding implements Unbinder {
    private CreateStudySetActivity target;

    private View btnNext;

    public CreateStudySetActivity_ViewBinding(CreateStudySetActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public CreateStudySetActivity_ViewBinding(final CreateStudySetActivity target, View source) {
        this.target = target;
        target.pageTitle = Utils.findRequiredViewAsType(source, R.id.pageTitle, "field 'pageTitle'", WSTextView.class);
        target.btnBack = Utils.findRequiredViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.btnNext, "method 'saveRevision'");
        this.btnNext = view;
        // The debouncing listener lets one click through and ignores further clicks until the main
        // thread runs again, so a quick double tap calls saveRevision once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.saveRevision();
            }
        });
    }

    public void unbind() {
        CreateStudySetActivity target = this.target;
        // unbind may run only once; a second call throws because target is already null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.pageTitle = null;
        target.btnBack = null;
        this.btnNext.setOnClickListener(null);
        this.btnNext = null;
    }
}
