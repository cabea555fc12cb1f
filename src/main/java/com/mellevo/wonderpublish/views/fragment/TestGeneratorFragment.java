/*
 * Offers three ways to start the test generator and forwards each tap to the host activity. The
 * host must implement OnFragmentInteractionListener, or attach throws. The fragment keeps no state
 * besides that listener, so every later screen of a flow is opened and run by the host.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

/**
 * The test generator's entry: lets the user start a test from one chapter, from several chapters
 * or from several books. The host runs the chosen flow.
 */
public class TestGeneratorFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public TestGeneratorFragment() {
        // Required empty public constructor
    }

    public static TestGeneratorFragment newInstance(String param1, String param2) {
        TestGeneratorFragment fragment = new TestGeneratorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing on attach means onClick can call mListener without a null check while the
        // fragment is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_generator, container, false);
        view.findViewById(R.id.testGenSingleChapter).setOnClickListener(this);
        view.findViewById(R.id.testGenMultipleChapters).setOnClickListener(this);
        view.findViewById(R.id.testGenMultipleBooks).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the three option views carry this listener, so the final else is always the
        // multiple-books option.
        if (view.getId() == R.id.testGenSingleChapter) {
            mListener.onStartSingleChapterTestGen();
        } else if (view.getId() == R.id.testGenMultipleChapters) {
            mListener.onStartMultipleChaptersTestGen();
        } else {
            mListener.onStartMultipleBooksTestGen();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity when the fragment leaves it.
        mListener = null;
    }

    /**
     * Each method starts one of the three flows; the host decides which screen comes next.
     */
    public interface OnFragmentInteractionListener {
        void onStartSingleChapterTestGen();

        void onStartMultipleChaptersTestGen();

        void onStartMultipleBooksTestGen();
    }
}
