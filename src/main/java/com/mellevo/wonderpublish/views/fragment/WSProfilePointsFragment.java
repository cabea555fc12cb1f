/*
 * Shows a points panel whose only behaviour is a close icon that ends the hosting activity.
 * onAttach caches the context and activity, onCreateView inflates the layout and finds the icon,
 * and init then wires the click. The cached activity must be set before any click on the icon can
 * run.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

public class WSProfilePointsFragment extends Fragment
{
    private Context mContext;
    private Activity activity;
    private ImageView closePoint;

    public WSProfilePointsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // After super.onAttach, getContext returns the context just attached, and getActivity
        // returns the host activity.
        mContext = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ws_profile_points,container,false);
        closePoint = view.findViewById(R.id.image_close_point);

        init();
        return view;
    }

    private void init()
    {
        try
        {
            // Finishing the activity, rather than removing the fragment, closes the whole screen
            // that hosts this panel.
            closePoint.setOnClickListener(view-> activity.finish());
        }catch (Exception e){e.printStackTrace();}
    }
}
