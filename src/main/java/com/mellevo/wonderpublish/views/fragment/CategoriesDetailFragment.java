/*
 * Shows a grid of grade entries supplied by the host activity and lets the user add or remove each
 * one through the store API. The host must implement OnFragmentInteractionListener: onAttach binds
 * it, onCreateView builds the grid and its tap handler, and onResume refills the list from the
 * host on every resume. A tap looks up the grade's id in the host's user grade map: no entry means
 * add, and an entry means confirm, then remove. After a successful call the host refreshes its
 * lists, and only once that finishes does the item's isSelected flag change and the grid redraw.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.activity.CourseSelectionActivity;
import com.mellevo.wonderpublish.views.adapters.CourseDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String TAG = "CourseDetailFrag";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Backing list for the grid; the adapter is built over this same list, so entries changed here
     * are the ones the adapter shows.
     */
    private List<JSONObject> gradeListItems;
    private RecyclerView courseDetailRecycler;
    private Button doneBtn;

    private CourseDetailsAdapter courseDetailsAdapter;

    public CategoriesDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Runs from onResume, so it relies on initUI having created gradeListItems and the recycler in
     * onCreateView, and on mListener bound in onAttach. It replaces the list contents with the
     * host's current items and builds a new adapter on every resume.
     */
    private void initData() {
        gradeListItems.clear();
        gradeListItems.addAll(mListener.getCourseDetailListItems());
        courseDetailsAdapter = new CourseDetailsAdapter(getContext(), gradeListItems);
        courseDetailRecycler.setAdapter(courseDetailsAdapter);

    }

    private void initUI(View rootView) {
        courseDetailRecycler = rootView.findViewById(R.id.course_details_list);
        doneBtn = rootView.findViewById(R.id.course_details_done_btn);

        gradeListItems = new ArrayList<>();

        courseDetailRecycler.setHasFixedSize(true);
        // Tablets get three columns and phones two; SpacesItemDecoration uses the same counts to
        // find the first row.
        if (getResources().getBoolean(R.bool.isTablet)) {
            courseDetailRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        } else {
            courseDetailRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        }

        // Gives only the first row a 50 pixel top offset, so the grid starts below the top edge
        // without adding space between rows.
        courseDetailRecycler.addItemDecoration(new SpacesItemDecoration(50));
        courseDetailRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (view, position) -> {
            // The position is -1 (RecyclerView.NO_POSITION) when the tapped child is not bound to
            // an adapter item, so negative positions go to the refill branch below.
            if (gradeListItems != null && gradeListItems.size() > 0 && position >= 0) {
                JSONObject gradeItem = gradeListItems.get(position);
                // Holds the gradeId and the display grade; the host receives it through
                // addedCourse or removedCourse.
                JSONObject addedCourse = new JSONObject();
                String grade = "";
                if ((StringUtils.isNumeric(gradeItem.optString("grade")) ||
                        gradeItem.optString("grade").equalsIgnoreCase("All")) &&
                        !mListener.getSelectedSyllabus().equalsIgnoreCase("")) {
                    // A numeric or "All" grade is shown qualified by the selected syllabus, e.g.
                    // syllabus "CBSE" with grade "10" gives "CBSE(10)"; this only happens when a
                    // syllabus is selected.
                    grade = mListener.getSelectedSyllabus() + "(" + gradeItem.optString("grade") + ")";
                } else {
                    grade = gradeItem.optString("grade");
                }
                try {
                    addedCourse.put("gradeId", gradeItem.optString("gradeId"));
                    addedCourse.put("grade", grade);
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                }

                // The host map goes from gradeId to cart id, and a grade with an entry counts as
                // already chosen. For example, with map {"12": "c7"}, tapping gradeId "12" yields
                // "c7" and takes the removal path, while any other gradeId yields null and is
                // added.
                String cartId = mListener.getUserGradesIdMap().get(gradeItem.optString("gradeId"));
                if (cartId == null) {
                    // Adding grade here
                    mListener.showLoader();
                    new WonderStoreApi().addGradeEntry("", gradeItem.optString("gradeId"), grade, new ResultListener() {
                        @Override
                        public void onWSResultFailed(String error, int statusCode) {
                            // The reply can arrive after the fragment has left its activity, and
                            // getString would then throw, so the callback stops before touching
                            // the host or resources.
                            if (!isAdded()) return;
                            mListener.getCustomSnackBar().show(getString(R.string.add_course_failed_msg), Snackbar.LENGTH_LONG);
                            mListener.hideLoader();
                        }

                        @Override
                        public void onWSResultSuccess(JSONObject response, int statusCode) {
                            if (!isAdded()) return;
                            mListener.hideLoader();
                            mListener.addedCourse(addedCourse);
                            mListener.getCustomSnackBar().show(getString(R.string.add_course_success_msg),
                                    Snackbar.LENGTH_LONG);
                            // isSelected changes only after the host has refreshed its lists. If
                            // the refresh fails, the grid keeps the old flag and only a log line
                            // records it.
                            mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                                @Override
                                public void listUpdateFailed() {
                                    Log.e(TAG, "listUpdateFailed: Adding course");
                                }

                                @Override
                                public void listUpdated() {
                                    try {
                                        // gradeItem is the object taken from gradeListItems, so
                                        // this flag change reaches the list the adapter was given.
                                        gradeItem.put("isSelected", true);
                                        courseDetailsAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        Log.e(TAG, "onWSResultSuccess: ", e);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Remove prompt for grade
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.remove_course_title)
                            .setMessage(getString(R.string.remove_course_msg) + gradeItem.optString("grade").trim() + " ?")
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                mListener.showLoader();
                                // This branch only runs with a cart id, so the map has at least
                                // one entry. The test therefore blocks removing the last grade: a
                                // size of 1 shows the keep-one message instead.
                                if (mListener.getUserGradesIdMap().size() != 1) {
                                    // Removal is sent with the cart id and the raw grade text, not
                                    // the syllabus-qualified string used when adding.
                                    new WonderStoreApi().removeGradeEntry(cartId, gradeItem.optString("grade"), new ResultListener() {
                                        @Override
                                        public void onWSResultFailed(String error, int statusCode) {
                                            if (!isAdded()) return;
                                            mListener.getCustomSnackBar().show(getString(R.string.remove_course_failed_msg),
                                                    Snackbar.LENGTH_LONG);
                                            mListener.hideLoader();
                                        }

                                        @Override
                                        public void onWSResultSuccess(JSONObject response, int statusCode) {
                                            if (!isAdded()) return;
                                            mListener.hideLoader();
                                            // The host gets an object with the same gradeId and
                                            // display grade that it received when this grade was
                                            // added.
                                            mListener.removedCourse(addedCourse);
                                            mListener.getCustomSnackBar().show(getString(R.string.remove_course_success_msg),
                                                    Snackbar.LENGTH_LONG);
                                            mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                                                @Override
                                                public void listUpdateFailed() {
                                                    Log.e(TAG, "listUpdateFailed: Removing course");
                                                }

                                                @Override
                                                public void listUpdated() {
                                                    try {
                                                        // Clears the flag so the redraw below shows the
                                                        // grade as not chosen.
                                                        gradeItem.put("isSelected", false);
                                                        courseDetailsAdapter.notifyDataSetChanged();
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "onWSResultSuccess: ", e);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // The indefinite snackbar stays until its OK action dismisses
                                    // it. No request is made on this path, so the loader is hidden
                                    // straight away.
                                    mListener.getCustomSnackBar().showWithAction(getString(R.string.atleast_one_course_msg),
                                            getString(android.R.string.ok),
                                            Snackbar.LENGTH_INDEFINITE,
                                            () -> mListener.getCustomSnackBar().dismiss());
                                    mListener.hideLoader();
                                }
                            })
                            .setNegativeButton(android.R.string.no, (dialog, which) -> {
                                // do nothing and close the dialog
                                dialog.dismiss();
                            })
                            .show();
                }
            } else {
                // Reached when the list is empty or the position is negative. The list is refilled
                // from the host, but the adapter is only rebuilt on the next initData.
                if (gradeListItems == null) {
                    gradeListItems = new ArrayList<>();
                }
                gradeListItems.clear();
                gradeListItems.addAll(mListener.getCourseDetailListItems());
                Toast.makeText(getContext(), "No exams found. Try again later", Toast.LENGTH_SHORT).show();
            }
        }));

        // What "done" means is left entirely to the host.
        doneBtn.setOnClickListener(v -> mListener.doneButtonClicked());

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CategoriesDetailFragment.
     */
    public static CategoriesDetailFragment newInstance(String param1, String param2) {
        // Fragment arguments are kept when the framework recreates the fragment, so the two
        // strings are read back in onCreate rather than passed to a constructor.
        CategoriesDetailFragment fragment = new CategoriesDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateUI() {
        courseDetailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding the host here lets every later step call mListener. A host that does not
        // implement the interface makes attaching fail with a RuntimeException.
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
        View rootView = inflater.inflate(R.layout.fragment_categories_detail, container, false);
        // initUI must run before the view is returned, so that the recycler and gradeListItems
        // exist when onResume calls initData.
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment does not hold the activity; callbacks that arrive later
        // would find it null, so they return first once the fragment is no longer added.
        mListener = null;
    }

    @Override
    public void onResume() {
        // The data is reloaded on each resume, so returning to this screen picks up the host's
        // latest item list.
        initData();
        super.onResume();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        List<JSONObject> getCourseDetailListItems();

        void showLoader();

        void hideLoader();

        SnackbarHelper getCustomSnackBar();

        void updateLists(CourseSelectionActivity.ListUpdateListener listener);

        void addedCourse(JSONObject course);

        void removedCourse(JSONObject course);

        HashMap<String, String> getUserGradesIdMap();

        String getSelectedSyllabus();

        void doneButtonClicked();
    }

    /**
     * Turns single taps on grid children into item clicks by adapter position. It only watches
     * events in onInterceptTouchEvent and always returns false, so the RecyclerView still scrolls
     * and its children still receive touches.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports true just for the finger-up
            // of a tap. Down, move and fling events return false, and a scroll does not fire a
            // click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Each tap is checked for a child under the touch point, so taps on empty grid space
            // are ignored.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never claims the gesture, so RecyclerView does
         * not route later events here.
         */
        @Override
        public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

    }

    /**
     * Declared as an inner class rather than a static one so it can call the fragment's
     * getResources to choose the column count.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the top offset varies; the other sides stay zero, so columns sit edge to edge.
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            // The branches match the column counts set in initUI. For example, on a phone position
            // 1 is still in the first row and gets the space, while position 2 starts the second
            // row and gets 0.
            if (getResources().getBoolean(R.bool.isTablet)) {
                // Add top margin only for the first three item to avoid double space between items
                if (parent.getChildLayoutPosition(view) == 0 ||
                        parent.getChildLayoutPosition(view) == 1 ||
                        parent.getChildLayoutPosition(view) == 2) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
            } else {
                // Add top margin only for the first two item to avoid double space between items
                if (parent.getChildLayoutPosition(view) == 0 ||
                        parent.getChildLayoutPosition(view) == 1) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }
            }
        }
    }
}
