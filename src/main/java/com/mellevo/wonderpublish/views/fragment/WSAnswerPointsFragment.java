/*
 * Shows the answer-points layout, with a cancel image that closes the host activity.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

public class WSAnswerPointsFragment extends Fragment {

    private Activity activity;
    private View view;
    private LinearLayout linearAnswer;
    private ImageView imageCancel;

    /**
     * Uses the view field, so it must run after inflation, as onCreateView does.
     */
    private void init() {
        activity = getActivity();
        linearAnswer = view.findViewById(R.id.linearAnswer);
        imageCancel = view.findViewById(R.id.imageCancel);

        // The do-nothing handler makes the panel clickable, so taps on it stop there instead of
        // reaching views behind it.
        linearAnswer.setOnClickListener(v -> {});
        // Finishes the whole host activity, not just this fragment.
        imageCancel.setOnClickListener(v -> activity.finish());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ws_answer_points, container, false);
        init();
        return view;
    }
}
