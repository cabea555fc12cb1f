/*
 * Shows an onboarding slide where the user previews a light or dark look before moving on. Tapping
 * dark makes a cut-out view visible, slides it over the sun graphic, runs both views' background
 * transitions forward and paints the container black. Tapping light slides the cut-out back out,
 * reverses the transitions and paints the container white. The next arrow only calls themeSelected
 * on the host, which must implement OnFragmentInteractionListener or onAttach throws.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

public class NewOnBoardSlide1 extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private static final int STORAGE_REQUEST_CODE = 2;
    private boolean forceRequestPermission = false;
    private OnFragmentInteractionListener mListener;
    /**
     * The selected theme button gets the accent rounded background and the other has its
     * background removed.
     */
    private TextView lightBtn, darkBtn;
    private View sunView, cutOutView;
    private ImageView nextBtn;
    private RelativeLayout allLayoutContainer;
    private TextView permissionDescTxt;
    private TextView askPermAgainBtn;




    public NewOnBoardSlide1() {
        // Required empty public constructor
    }

    private void init(View view) {
        lightBtn = view.findViewById(R.id.light_mode_btn);
        darkBtn = view.findViewById(R.id.dark_mode_btn);
        allLayoutContainer = view.findViewById(R.id.all_layout_container);
        sunView = view.findViewById(R.id.sun_view);
        cutOutView = view.findViewById(R.id.cut_out_view);
        nextBtn = view.findViewById(R.id.next_btn);

        // Only notifies the host; the light or dark choice is not passed with the call.
        nextBtn.setOnClickListener(nextBtnView ->  {
                mListener.themeSelected();
        });

        darkBtn.setOnClickListener(view1 -> {
            // Arguments are fromX 200, toX 0, fromY -200, toY 0 in pixels, so the cut-out starts
            // 200 right and 200 up and slides into place; fillAfter keeps the end position.
            Animation animation = new TranslateAnimation(200,0,-200,0);
            animation.setDuration(300);
            animation.setFillAfter(true);

            cutOutView.setVisibility(View.VISIBLE);
            // The casts need both backgrounds to be TransitionDrawable in the layout, or a
            // ClassCastException is thrown on tap.
            cutOutView.startAnimation(animation);
            ((TransitionDrawable) sunView.getBackground()).startTransition(300);
            ((TransitionDrawable) cutOutView.getBackground()).startTransition(300);
            allLayoutContainer.setBackgroundColor(getResources().getColor(R.color.black));
            lightBtn.setBackground(null);
            darkBtn.setBackground(getResources().getDrawable(R.drawable.button_background_accent_rounded));

        });

        lightBtn.setOnClickListener(view1 -> {
            // This mirrors the dark path by sliding from 0,0 to 200,-200, and fillAfter holds it
            // there; the cut-out is not set back to hidden.
            Animation animation = new TranslateAnimation(0,200,0,-200);
            animation.setDuration(300);
            animation.setFillAfter(true);
            cutOutView.startAnimation(animation);
            ((TransitionDrawable) sunView.getBackground()).reverseTransition(300);
            ((TransitionDrawable) cutOutView.getBackground()).reverseTransition(300);
            allLayoutContainer.setBackgroundColor(getResources().getColor(R.color.white));
            darkBtn.setBackground(null);
            lightBtn.setBackground(getResources().getDrawable(R.drawable.button_background_accent_rounded));

        });
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewOnBoardSlide1.
     */

    public static NewOnBoardSlide1 newInstance(String param1, String param2) {
        NewOnBoardSlide1 fragment = new NewOnBoardSlide1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void forceAskPermission(boolean value){
        this.forceRequestPermission = value;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // The host activity must implement the listener; any other context causes a
            // RuntimeException here.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_new_on_board_slide1, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; a next-arrow tap that arrives after this would find no listener.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The host activity implements these; this fragment calls only themeSelected.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void toggleLoader(boolean value);
        void themeSelected();
    }
}
