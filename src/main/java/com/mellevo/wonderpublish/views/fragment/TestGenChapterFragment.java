/*
 * Holds the chapter-selection page of the test generator and reports to a host activity, which
 * must implement OnFragmentInteractionListener. The host feeds chapters in through
 * onTestGenertorResponse: null shows the loader, and a list builds a fresh adapter. Every call
 * also starts an empty selection. The Next button copies the selection into WonderSession and
 * passes it, tagged SCREEN_TEST_GEN_CHAPTERS, to onBottomSheetNext. Back and cancel go straight to
 * the host.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSession;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.TestGeneratorChapterAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet step of the test generator where the user picks chapters of the chosen books. The
 * chapter ids picked are in the static selectedItems list, which the adapter's rows edit.
 */
public class TestGenChapterFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Screen tag passed with onBottomSheetNext, naming the step the selection came from.
     */
    public static final String SCREEN_TEST_GEN_CHAPTERS = "testgenchapters";

    /**
     * Being static, the list is shared by every instance and outlives any one of them. It is
     * replaced by a new list in onCreateView and on each response, which drops earlier picks.
     */
    public static List<String> selectedItems = new ArrayList<>();
    /**
     * Static reference to the Next button of the most recently created view.
     */
    public static TextView testGenNext;

    private String mParam1;
    private OnFragmentInteractionListener mListener;
    private RecyclerView chapterRecyclerView;
    private AVLoadingIndicatorView testGenChapLoader;

    public TestGenChapterFragment() {
        // Required empty public constructor
    }

    public static TestGenChapterFragment newInstance(String param1, String param2) {
        TestGenChapterFragment fragment = new TestGenChapterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // Arguments survive fragment recreation; onCreate reads param1 back into mParam1.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments give an empty string rather than null, and that value is what the
        // adapter receives.
        mParam1 = getArguments() != null ? getArguments().getString(ARG_PARAM1) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_gen_chapter_fragment, container, false);
        chapterRecyclerView = view.findViewById(R.id.testgenChapterlist);
        chapterRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        testGenChapLoader = view.findViewById(R.id.testgenchapterloader);
        testGenNext = view.findViewById(R.id.btnNext);
        testGenNext.setOnClickListener(this);
        view.findViewById(R.id.testgenChapterback).setOnClickListener(this);
        view.findViewById(R.id.testgenCancel).setOnClickListener(this);
        // Each new view starts with nothing picked, so choices made in an earlier view do not
        // carry over.
        selectedItems = new ArrayList<>();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            // An empty selection only shows a toast and keeps the page open.
            if (selectedItems.size() > 0) {
                // WonderSession gets a copy, so later row edits of selectedItems do not change the
                // stored chapters. The host, though, receives the live list itself.
                WonderSession.setSelectedChapters(new ArrayList<>(selectedItems));
                mListener.onBottomSheetNext(selectedItems, SCREEN_TEST_GEN_CHAPTERS);
            } else {
                Toast.makeText(getContext(), "Please select a chapter.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.testgenChapterback) {
            mListener.onBottomSheetBack();
        } else {
            mListener.onBottomSheetClose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /** Shows the chapters of the chosen books; null clears the page while they load. */
    public void onTestGenertorResponse(List<WonderSection> chapterList) {
        // Clearing first means both a null response and a new list begin with no chapter picked.
        selectedItems = new ArrayList<>();
        if (chapterList == null) {
            // Removing the adapter hides the previous chapters while the loader is showing.
            chapterRecyclerView.setAdapter(null);
            testGenChapLoader.smoothToShow();
            return;
        }
        // A new adapter built with mParam1 replaces the old one completely on each response.
        TestGeneratorChapterAdapter adapter = new TestGeneratorChapterAdapter(getContext(), mParam1);
        adapter.setBooks(chapterList);
        chapterRecyclerView.setAdapter(adapter);
        testGenChapLoader.smoothToHide();
    }

    public interface OnFragmentInteractionListener {
        void onChapterListRequest();

        void onBottomSheetBack();

        void onBottomSheetNext(List selectedItems, String screen);

        void onBottomSheetClose();
    }
}
