/*
 * Defines the second onboarding slide. It inflates its layout, gives its background and indicator
 * color resource ids, and never blocks moving to the next slide. It reads the user's language
 * preference while building the view.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import agency.tango.materialintroscreen.SlideFragment;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;

public class CustomOnBoardSlide2 extends SlideFragment {

    private WonderPrefs sharedPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The preferences are fetched through the host activity, so this must run while the
        // fragment is attached.
        sharedPrefs = WonderPrefs.getInstance(getActivity());
        // Every branch inflates the same layout, so the language preference does not change the
        // view. getUserLangPref must return non-null, because equalsIgnoreCase is called on its
        // result.
        if(sharedPrefs.getUserLangPref().equalsIgnoreCase("en")) {
            view =  inflater.inflate(R.layout.fragment_onboard_slide2, container, false);
        }else if(sharedPrefs.getUserLangPref().equalsIgnoreCase("hi")){
            view =  inflater.inflate(R.layout.fragment_onboard_slide2, container, false);
        }else {

            view =  inflater.inflate(R.layout.fragment_onboard_slide2, container, false);
        }
        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.on_board_page2_2_back;
    }

    @Override
    public int buttonsColor() {
        return R.color.onboard_page_indicator;
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }

}
