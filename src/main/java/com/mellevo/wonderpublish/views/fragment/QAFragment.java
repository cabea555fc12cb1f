package com.mellevo.wonderpublish.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.views.adapters.ChapterQAAdapter;

import java.util.List;

/**
 * Question-and-answer tab of the book content screen: lists a chapter's QA resources, each row
 * opening its practice screen through ChapterQAAdapter.
 */
public class QAFragment extends Fragment {

    /**
     * Implemented by the host screen.
     */
    public interface OnFragmentInteractionListener {
    }

    private RecyclerView qaRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        qaRecyclerView = new RecyclerView(inflater.getContext());
        qaRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return qaRecyclerView;
    }

    /**
     * The three lists are parallel: questions, their topic names and their quiz ids (resLink).
     */
    public void onQARequest(List<String> questions, List<String> topicNames, List<String> quizIds,
                            String bookId, int chapterId, String chapterName) {
        if (!isAdded() || qaRecyclerView == null) return;
        qaRecyclerView.setAdapter(new ChapterQAAdapter(getActivity(), questions, topicNames, quizIds, bookId, chapterId, false));
    }
}
