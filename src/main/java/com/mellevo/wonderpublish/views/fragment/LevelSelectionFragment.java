/*
 * Shows a vertical list of learning levels and reports the tapped level to the host activity. The
 * list is built from keywords found in the available_levels string resource. onAttach captures the
 * host as the listener, then onCreateView inflates the layout and calls init. init fills
 * levelList, attaches the inner adapter (which reads levelList directly) and adds a touch listener
 * that turns single taps into adapter positions. A tap flows from LevelItemClickListener through
 * its GestureDetector to the anonymous callback, which looks up the label by position and passes
 * it to showCategoriesMainScreen; onDetach drops the listener.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LevelSelectionFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LevelSelectionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LevelSelectionFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the tap callback dereferences it, so
     * taps are only handled while attached.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView levelListRecycler;
    private LevelSelectionAdapter levelSelectionAdapter;
    /**
     * Display labels shared by the adapter and the tap callback; a label's index is its adapter
     * position.
     */
    private List<String> levelList;

    public LevelSelectionFragment() {
        // Required empty public constructor
    }


    /**
     * Must run after inflation; levelList is filled before the adapter is attached because
     * getItemCount reads it.
     */
    private void init(View view){
        levelListRecycler = view.findViewById(R.id.levelList);
        levelList = new ArrayList<>();
        // Each check is a substring test, so list order comes from the order of these checks, not
        // from the resource: "College,School" yields School then College. A resource matching no
        // keyword gives an empty list and nothing is shown.
        String levelString = getString(R.string.available_levels);
        if(levelString.contains("School")){
            levelList.add("School");
        }
        if(levelString.contains("College")){
            levelList.add("College");
        }
        if(levelString.contains("TestPrep")){
            // The shown label can differ from the keyword: "TestPrep" appears as "Competitive
            // Exams" and is passed on in that form.
            levelList.add("Competitive Exams");
        }
        if(levelString.contains("HealthCare")){
            levelList.add("Health Care");
        }
        levelSelectionAdapter = new LevelSelectionAdapter();
        levelListRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        levelListRecycler.setAdapter(levelSelectionAdapter);
        levelListRecycler.addOnItemTouchListener(new LevelItemClickListener(getContext(), new LevelItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The callback receives the display label, not the resource keyword.
                mListener.showCategoriesMainScreen(levelList.get(position));
            }
        }));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LevelSelectionFragment.
     */
    public static LevelSelectionFragment newInstance(String param1, String param2) {
        LevelSelectionFragment fragment = new LevelSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, so later callbacks can assume
        // it.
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
        // Arguments are absent when the no-arg constructor is used directly, leaving both fields
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_level_selection, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void showCategoriesMainScreen(String selectedItem);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Watches RecyclerView touches to detect item taps without consuming them.
     */
    public static class LevelItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;
        LevelItemClickListener(Context context, OnItemClickListener listener){
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true here makes GestureDetector.onTouchEvent report true only for the
                // up event that completes a single tap; down and move events report false.
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // The child is located under the touch coordinates, and its adapter position is what
            // gets reported.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
                mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
            }
            // Always false, so the RecyclerView keeps handling scrolling and flings itself.
            return false;
        }
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    /**
     * Holds no data of its own; count and titles come from the outer levelList.
     */
    private class LevelSelectionAdapter extends RecyclerView.Adapter<LevelSelectionAdapter.ViewHolder>{
        private class ViewHolder extends RecyclerView.ViewHolder{
            private final TextView mCourseTitle;

            private ViewHolder(View view) {
                super(view);
                mCourseTitle = view.findViewById(R.id.level_title);
            }
        }

        @Override
        public int getItemCount() {
            return levelList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.mCourseTitle.setText(levelList.get(position));
        }

        @NonNull
        @Override
        public LevelSelectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.level_list_item, parent, false);
            return new LevelSelectionAdapter.ViewHolder(view);
        }
    }
}
