/*
 * Lists a chapter's sections and asks the host activity to open the content reader at the row that
 * was tapped. onCreateView runs init, which binds the static view fields, attaches a tap detector
 * and adds dividers. After that, onSectionRequest attaches the layout manager and a new adapter
 * built from the given titles and ids. The host must implement OnFragmentInteractionListener, and
 * onAttach enforces this. SectionRecyclerItemClickListener watches touches without consuming them
 * and turns single taps into row positions.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.DividerItemDecoration;
import com.mellevo.wonderpublish.views.adapters.ChapterSectionsAdapter;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChapterSectionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChapterSectionsFragment extends Fragment {

    private final static String TAG = "ReadChapterFrag";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static view fields are shared by all instances and set by whichever instance last ran init.
     */
    private static TextView mSelectedChapterName;
    private static RecyclerView mSectionRecyclerView;
    private static RecyclerView.LayoutManager mLayoutManager;
    private static Context mContext;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public ChapterSectionsFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        // The application context is used for the layout manager, the adapter and the divider, so
        // none of them depends on the activity's theme.
        mContext = getActivity().getApplicationContext();
        mSelectedChapterName = (TextView) view.findViewById(R.id.booksectionschaptername);
        mSelectedChapterName.setVisibility(View.GONE);
        mSectionRecyclerView = (RecyclerView) view.findViewById(R.id.chaptersectionslist);
        mLayoutManager = new LinearLayoutManager(mContext);
        mSectionRecyclerView.setHasFixedSize(true);
        // Each tap passes the adapter position as the reader index, and the resource id argument
        // is always the text "nonshareable".
        SectionRecyclerItemClickListener.OnItemClickListener onSectionItemClickListener = (view12, position) -> mListener.startContentReader(position, "nonshareable");
        // The gesture detector is built with the fragment's own context, not the application
        // context used elsewhere in init.
        mSectionRecyclerView.addOnItemTouchListener(new SectionRecyclerItemClickListener(this.getContext(), onSectionItemClickListener));
        mSectionRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getApplicationContext()));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChapterSectionsFragment.
     */
    public static ChapterSectionsFragment newInstance(String param1, String param2) {
        ChapterSectionsFragment fragment = new ChapterSectionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_read_chapter, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mListener = null;
    }

    /**
     * The null checks let this run before the view exists; in that case the call does nothing.
     * Each call makes a new adapter over the arrays it is given.
     */
    public void onSectionRequest(String[] sectionTitles, String[] sectionIds, String chapterName) {
        if (mSelectedChapterName != null) {
            mSelectedChapterName.setText(chapterName);
        }
        if (mSectionRecyclerView != null) {
            mSectionRecyclerView.setLayoutManager(mLayoutManager);
            RecyclerView.Adapter<ChapterSectionsAdapter.ViewHolder> mAdapter = new ChapterSectionsAdapter(mContext, sectionTitles, sectionIds);
            mSectionRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Turns single taps on RecyclerView rows into onItemClick calls while leaving scrolling and
     * other gestures to the RecyclerView.
     */
    public static class SectionRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        GestureDetector mGestureDetector;
        private final OnItemClickListener mListener;

        SectionRecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true means the detector reports true only for the up event of a
                    // single tap, so scrolls and long presses fire no click.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // This finds the row under the touch point; touches on empty space give null and are
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) while the item is
                // being removed or laid out again.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returning false keeps the RecyclerView handling the gesture; this listener
            // only observes it.
            return false;
        }

        /**
         * This is never called for this listener, because onInterceptTouchEvent never claims the
         * gesture.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }


        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    /**
     * Callbacks the host activity must provide; startContentReader receives the tapped position.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void getContentList();

        void startContentReader(int index, String resID);
    }
}
