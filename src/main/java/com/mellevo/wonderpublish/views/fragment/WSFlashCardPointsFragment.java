/*
 * Inflates a fixed layout with no data bound to it. Its only action is the cancel image, which
 * finishes the activity itself rather than removing just this fragment.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

/**
 * Flash-card points tab beside the answer points; cancel finishes the whole host activity.
 */
public class WSFlashCardPointsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ws_flash_card_points, container, false);
        view.findViewById(R.id.imageCancel).setOnClickListener(v -> getActivity().finish());
        return view;
    }
}
