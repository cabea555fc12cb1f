/*
 * Defines the first onboarding slide for the material intro screen. It inflates a fixed layout,
 * gives background and button color resource ids, and always lets the user move on.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import agency.tango.materialintroscreen.SlideFragment;

import com.mellevo.wonderpublish.R;

public class CustomOnBoardSlide1 extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_onboard_slide1, container, false);
    }

    @Override
    public int backgroundColor() {
        return R.color.on_board_page1_back;
    }

    @Override
    public int buttonsColor() {
        // On this slide the buttons are transparent, unlike the page-indicator color used on the
        // later slides.
        return R.color.transparent;
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }


}
