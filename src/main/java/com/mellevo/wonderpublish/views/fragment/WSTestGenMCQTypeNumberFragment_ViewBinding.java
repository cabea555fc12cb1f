/*
 * Connects the fragment's bound fields to views in its inflated layout and routes clicks on
 * btnNext and testgenCancel to the fragment's onClick. The clickable views are kept so unbind can
 * detach their listeners and null the fields. unbind works once; a second call throws because the
 * target is already cleared.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.ErrorMessage;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;

public class WSTestGenMCQTypeNumberFragment_ViewBinding implements Unbinder {
    private WSTestGenMCQTypeNumberFragment target;

    private View view;

    private View view2;

    /**
     * Each required lookup throws if the id is absent from source or the view has the wrong type,
     * naming the field in its message.
     */
    public WSTestGenMCQTypeNumberFragment_ViewBinding(final WSTestGenMCQTypeNumberFragment target, View source) {
        this.target = target;

        target.tvQuestionsCount = Utils.findRequiredViewAsType(source, R.id.tvQuestionsCount, "field 'tvQuestionsCount'", WSTextView.class);
        target.spinMcqType = Utils.findRequiredViewAsType(source, R.id.spinMcqType, "field 'spinMcqType'", Spinner.class);
        target.etAttemptQues = Utils.findRequiredViewAsType(source, R.id.etAttemptQues, "field 'etAttemptQues'", WSEditText.class);
        target.lnMcqLevel = Utils.findRequiredViewAsType(source, R.id.lnMcqLevel, "field 'lnMcqLevel'", LinearLayout.class);
        target.lnMcqNum = Utils.findRequiredViewAsType(source, R.id.lnMcqNum, "field 'lnMcqNum'", LinearLayout.class);
        target.lnQuesCount = Utils.findRequiredViewAsType(source, R.id.lnQuesCount, "field 'lnQuesCount'", LinearLayout.class);
        // btnNext is both a field and a click source, so it is found once and then cast to
        // WSButton.
        View view2 = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onClick'");
        target.btnNext = Utils.castView(view2, R.id.btnNext, "field 'btnNext'", WSButton.class);
        this.view = view2;
        // DebouncingOnClickListener suppresses rapid repeat clicks before passing the view to
        // onClick.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.errorMsg = Utils.findRequiredViewAsType(source, R.id.errorMsg, "field 'errorMsg'", ErrorMessage.class);
        // testgenCancel gets only a click listener and no field; the local view2 above is held in
        // the field view and this local view in the field view2.
        View view = Utils.findRequiredView(source, R.id.testgenCancel, "method 'onClick'");
        this.view2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Clearing target first is how a repeated call is detected; the listeners are then removed so
     * the views no longer call the fragment.
     */
    public void unbind() {
        WSTestGenMCQTypeNumberFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvQuestionsCount = null;
        target.spinMcqType = null;
        target.etAttemptQues = null;
        target.lnMcqLevel = null;
        target.lnMcqNum = null;
        target.lnQuesCount = null;
        target.btnNext = null;
        target.errorMsg = null;
        this.view.setOnClickListener(null);
        this.view = null;
        this.view2.setOnClickListener(null);
        this.view2 = null;
    }
}
