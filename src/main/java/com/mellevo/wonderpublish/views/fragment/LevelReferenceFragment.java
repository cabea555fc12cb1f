/*
 * Shows a vertical list of level names, one row for each entry of the Set passed to setupLevel,
 * with each row filled through data binding and given one of three images in turn. onViewCreated
 * prepares the list view, so setupLevel works only after it has run. A touch listener feeds a
 * GestureDetector for taps over rows but never takes over a gesture. The host activity must
 * implement OnFragmentInteractionListener, which is held from attach to detach.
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
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.Set;

/**
 * A fragment containing a simple view.
 */
public class LevelReferenceFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned in onViewCreated and null until then; setupLevel requires it to be set.
     */
    private RecyclerView levelRecyclerAdapter;
    /**
     * Images are indexed by adapter position, so there are only three. A level set with more than
     * three entries reuses them in turn in onBindViewHolder.
     */
    private final int[] resIdImage = {R.drawable.add_resources_bottom_bar_back, R.drawable.book_cover_placeholder, R.drawable.add_resources_bottom_bar_back};

    private static final String ARG_SECTION_NUMBER = "section_number";

    public LevelReferenceFragment() {
    }

    /**
     * The index is stored in the arguments under ARG_SECTION_NUMBER, so it survives fragment
     * recreation.
     */
    public static LevelReferenceFragment newInstance(int index) {
        LevelReferenceFragment fragment = new LevelReferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_reference, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        levelRecyclerAdapter = view.findViewById(R.id.levelRecyclerAdapter);
        levelRecyclerAdapter.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fed only by the touch listener below, and only for touches over a row.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        levelRecyclerAdapter.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Touches that land outside any row are not passed to the detector.
                View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (view != null) {
                    mGestureDetector.onTouchEvent(motionEvent);
                }

                // Returning false means the RecyclerView never takes over the gesture, so rows and
                // scrolling receive their events as usual.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Each call replaces the previous adapter with a new one over the given set; the adapter keeps
     * a reference to this set rather than copying it.
     */
    public void setupLevel(Set<String> levelSet) {
        LevelAdapter LevelAdapter = new LevelAdapter(levelSet);
        levelRecyclerAdapter.setAdapter(LevelAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws a RuntimeException.
        if (context instanceof LevelReferenceFragment.OnFragmentInteractionListener) {
            mListener = (LevelReferenceFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onLevelSelected(String level);

        void onFragmentInteraction(Uri uri);
    }

    private class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.ViewHolder> {
        private final Set<String> stringSet;

        LevelAdapter(Set<String> stringSet) {
            this.stringSet = stringSet;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The set is converted to an array on every bind, so row order follows the set's
            // iteration order. executePendingBindings applies the value now, so a recycled row
            // does not show its previous level until the next frame.
            holder.binding.setVariable(1, stringSet.toArray()[position]);
            // The modulo cycles the three images: position 4 gives 4 % 3 = 1, the book cover
            // placeholder, and positions 0 and 3 both use the first image.
            holder.levelImageView.setImageResource(resIdImage[position % resIdImage.length]);
            holder.binding.executePendingBindings();
        }

        @Override
        public int getItemCount() {
            // A null set shows an empty list rather than throwing.
            return stringSet == null ? 0 : stringSet.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToParent is false because the RecyclerView attaches the row itself.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.level_reference_view,
                    parent, false);
            return new ViewHolder(binding);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewDataBinding binding;
            ImageView levelImageView;

            public ViewHolder(ViewDataBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // The image view is looked up once per holder and reused on every bind.
                levelImageView = binding.getRoot().findViewById(R.id.levelImageView);

            }
        }
    }
}
