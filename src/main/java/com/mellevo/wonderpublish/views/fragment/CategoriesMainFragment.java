/*
 * Shows a course picker with three sections: the courses the user holds, featured courses, and all
 * course groups for the chosen level, all read from the hosting activity through
 * OnFragmentInteractionListener. initLayouts binds the views, hides the sections and disables the
 * level buttons; initData then fills the sections with fresh list copies and adapters. When
 * forceUpdateList was set, the host lists are refreshed first, and any user courses with a null
 * grade are re-entered one at a time before initData runs. Taps on featured or held courses add or
 * remove a grade through WonderStoreApi; each server success refreshes the host lists and updateUI
 * refills the same list objects. Server and list callbacks check isAdded before touching the host
 * or resources.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CourseDataManager;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.google.android.material.snackbar.Snackbar;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.CourseSelectionActivity;
import com.mellevo.wonderpublish.views.adapters.AllCoursesAdapter;
import com.mellevo.wonderpublish.views.adapters.FeaturedCoursesAdapter;
import com.mellevo.wonderpublish.views.adapters.RecentCoursesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CategoriesMainFragment extends Fragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = "CategoriesMainFrag";

    private String mParam1;
    private String mParam2;
    private RelativeLayout recentCoursesLayout, featuredCoursesLayout, allCoursesLayout;
    private RecyclerView featuredCoursesRecycler, allCoursesRecycler;
    private RecyclerView recentCoursesRecycler;
    /**
     * Copies of the host lists that back the recent and featured adapters. initData creates new
     * instances, and updateUI clears and refills those same instances, so bound adapters see the
     * new rows after notifyDataSetChanged.
     */
    private List<JSONObject> recentItemsList, featuredItemsList;
    /**
     * Backs the all-courses section; updateUI refills it in place, like the two lists above.
     */
    private List<CourseDataManager.CourseGroup> allItemsList;
    private FeaturedCoursesAdapter featuredCoursesAdapter;
    private AllCoursesAdapter allCoursesAdapter;
    /**
     * mAllLayoutManager is made once in initLayouts and reused. The recent and featured managers
     * are rebuilt on every fill, because their span count depends on the item count.
     */
    private RecyclerView.LayoutManager mFeaturedLayoutManager, mAllLayoutManager, mRecentLayoutManager;
    private RadioGroup levelRadioGroup;
    private RecentCoursesAdapter recentCoursesAdapter;
    private Button doneBtn;
    /**
     * Read only in initLayouts, so setForceUpdateList must be called before the view is created.
     * While false, initLayouts never asks the host for lists and the sections stay hidden until
     * initData is called.
     */
    private boolean forceUpdateList = false;

    /**
     * The hosting activity, set in onAttach and cleared in onDetach; every data list and
     * server-side action goes through it.
     */
    private OnFragmentInteractionListener mListener;

    public CategoriesMainFragment() {
        // Required empty public constructor
    }

    public static CategoriesMainFragment newInstance(String param1, String param2) {
        CategoriesMainFragment fragment = new CategoriesMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds every view, hides level buttons that the resource does not list, wires the done button
     * and the three recycler tap handlers, and starts the forced refresh when it is requested.
     */
    private void initLayouts(View view) {
        recentCoursesLayout = (RelativeLayout) view.findViewById(R.id.recentCourseLayout);
        featuredCoursesLayout = (RelativeLayout) view.findViewById(R.id.featuredCourseLayout);
        allCoursesLayout = (RelativeLayout) view.findViewById(R.id.allCourseLayout);
        featuredCoursesRecycler = (RecyclerView) view.findViewById(R.id.featuredCourseList);
        allCoursesRecycler = (RecyclerView) view.findViewById(R.id.allCourseList);
        recentCoursesRecycler = (RecyclerView) view.findViewById(R.id.recentCourseList);
        levelRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_levels);
        doneBtn = (Button) view.findViewById(R.id.course_main_done_btn);

        // Plain substring tests. For example, a value holding only "School" and "College" hides
        // the competitive and health buttons. "TestPrep" controls the competitive button.
        String levels = getString(R.string.available_levels);
        if (!(levels.contains("School"))) {
            view.findViewById(R.id.radio_btn_level_school).setVisibility(View.GONE);
        }
        if (!(levels.contains("College"))) {
            view.findViewById(R.id.radio_btn_level_college).setVisibility(View.GONE);
        }
        if (!(levels.contains("TestPrep"))) {
            view.findViewById(R.id.radio_btn_level_competitive).setVisibility(View.GONE);
        }
        if (!(levels.contains("HealthCare"))) {
            view.findViewById(R.id.radio_btn_level_health).setVisibility(View.GONE);
        }

        // onAttach runs before onCreateView, so mListener is set when this listener is created.
        doneBtn.setOnClickListener(v -> mListener.doneButtonClicked());

        // Levels stay disabled and all sections stay hidden until initData re-enables and fills
        // them.
        levelRadioButtonsSetEnabled(false);
        allCoursesLayout.setVisibility(View.GONE);
        recentCoursesLayout.setVisibility(View.GONE);
        featuredCoursesLayout.setVisibility(View.GONE);
        mAllLayoutManager = new LinearLayoutManager(getContext());
        allCoursesRecycler.setHasFixedSize(true);
        featuredCoursesRecycler.setHasFixedSize(true);

        // Forced path: the host reloads its lists before anything is shown.
        if (forceUpdateList) {
            mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                @Override
                public void listUpdated() {
                    // Courses that the host reports with a null grade are repaired first, and
                    // updateUserNullGrades ends in initData. Otherwise the sections are filled at
                    // once.
                    if (isAdded() && mListener.getUserNullCourses().size() > 0) {
                        updateUserNullGrades();
                    } else {
                        if (isAdded()) {
                            initData();
                        }
                    }
                }

                @Override
                public void listUpdateFailed() {
                    Log.e(TAG, "listUpdateFailed: init");
                }
            });
        }

        // Tapping a held course offers its removal. position is tested against zero because
        // getChildAdapterPosition returns -1 when the child has no adapter position.
        recentCoursesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (clickView, position) -> {
            if (recentItemsList != null && recentItemsList.size() > 0 && position >= 0) {
                // The id map holds one entry per held course, so a size of 1 means this is the
                // user's last course; removal is refused with an indefinite snackbar before any
                // dialog opens.
                if (mListener.getUserGradesIdMap().size() == 1) {
                    mListener.getCustomSnackBar().showWithAction(getString(R.string.atleast_one_course_msg), getString(android.R.string.ok), Snackbar.LENGTH_INDEFINITE, () -> {
                        mListener.getCustomSnackBar().dismiss();
                    });
                    mListener.hideLoader();
                    return;
                }
                // The confirmation message is the resource text followed by the grade name and "
                // ?".
                JSONObject object = recentItemsList.get(position);
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.remove_course_title)
                        .setMessage(getString(R.string.remove_course_msg) + object.optString("grade") + " ?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            mListener.showLoader();
                            // deleteCourse receives the user's own grade-entry id, looked up in
                            // the host map by the course's gradeId, not the gradeId itself.
                            deleteCourse(mListener.getUserGradesIdMap().get(object.optString("gradeId")), object.optString("grade"), object);
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).show();
            }
        }));

        // Tapping a featured course toggles it: the course is added if the user lacks it, and a
        // confirmation to remove it is shown if the user holds it.
        featuredCoursesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (clickView, position) -> {
            if (featuredItemsList != null && featuredItemsList.size() > position && position >= 0) {
                JSONObject object = featuredItemsList.get(position);
                // A null here means the user does not hold this gradeId, so the course is added at
                // once without a dialog.
                String userGradeId = mListener.getUserGradesIdMap().get(object.optString("gradeId"));
                if (userGradeId == null) {
                    mListener.showLoader();
                    addCourse(object.optString("gradeId"), object.optString("grade"), object);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.remove_course_title)
                            .setMessage(getString(R.string.remove_course_msg) + object.optString("grade").trim() + " ?")
                            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                mListener.showLoader();
                                // Unlike the recent list, the last-course check runs only after
                                // the user confirms, so the loader is shown and then hidden again.
                                if (mListener.getUserGradesIdMap().size() == 1) {
                                    mListener.getCustomSnackBar().showWithAction(getString(R.string.atleast_one_course_msg), getString(android.R.string.ok), Snackbar.LENGTH_INDEFINITE, () -> {
                                        mListener.getCustomSnackBar().dismiss();
                                    });
                                    mListener.hideLoader();
                                } else {
                                    deleteCourse(userGradeId, object.optString("grade"), object);
                                }
                            })
                            .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).show();
                }
            } else {
                // A tap whose position falls outside featuredItemsList, or is -1, triggers a host
                // refresh and then updateUI, so the section matches the host's current data.
                mListener.getCustomSnackBar().show("No such course found. Please wait refreshing courses", Snackbar.LENGTH_LONG);
                mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                    @Override
                    public void listUpdated() {
                        if (isAdded()) {
                            updateUI();
                        }
                    }

                    @Override
                    public void listUpdateFailed() {
                        Log.e(TAG, "listUpdateFailed: No such courses found");
                    }
                });
            }
        }));

        // Opens the detail screen with the tapped group's syllabus and its grade list.
        allCoursesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), (view1, position) -> {
            mListener.showCourseDetailScreen(allItemsList.get(position).getSyllabus(), allItemsList.get(position).getGrades());
        }));
    }

    /**
     * Disables or enables each child of the radio group. Disabling is used while a refresh runs,
     * so the level cannot change mid-update.
     */
    private void levelRadioButtonsSetEnabled(boolean enable) {
        for (int i = 0; i < levelRadioGroup.getChildCount(); i++) {
            levelRadioGroup.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * Works through the host's null-grade list from the head. Each entry is removed by its own id
     * and then re-added by gradeId. On success the head is dropped and the method recurses; an
     * empty list ends with a refresh and initData. For example, two entries make two remove/add
     * pairs and then one updateLists call. Any failure shows a toast and goes to initData, leaving
     * the remaining entries in place.
     */
    private void updateUserNullGrades() {
        mListener.showLoader();
        if (mListener.getUserNullCourses().size() > 0) {
            JSONObject object = mListener.getUserNullCourses().get(0);
            // One instance serves both calls; the inner callback uses it for the add step.
            WonderStoreApi wsBookStore = new WonderStoreApi();
            wsBookStore.removeGradeEntry(object.optString("id"), object.optString("grade"), new ResultListener() {
                @Override
                public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                    wsBookStore.addGradeEntry("", object.optString("gradeId"), object.optString("grade"), new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                            // If the fragment has left its activity, the head entry is not dropped
                            // and nothing further runs.
                            if (!isAdded()) return;
                            mListener.hideLoader();
                            // Dropping index 0 is what moves the loop forward; the recursive call
                            // below always reads the head again.
                            mListener.getUserNullCourses().remove(0);
                            if (mListener.getUserNullCourses().size() > 0) {
                                updateUserNullGrades();
                            } else {
                                mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                                    @Override
                                    public void listUpdated() {
                                        if (isAdded()) {
                                            initData();
                                        }
                                    }

                                    @Override
                                    public void listUpdateFailed() {
                                        Log.e(TAG, "listUpdateFailed: updateUserNullGrades");
                                    }
                                });
                            }
                        }

                        @Override
                        public void onWSResultFailed(String msg, int responseCode) {
                            if (isAdded()) {
                                Utils.showErrorToast(getContext(), responseCode);
                                mListener.hideLoader();
                                initData();
                            }
                        }
                    });
                }

                @Override
                public void onWSResultFailed(String msg, int responseCode) {
                    if (isAdded()) {
                        Utils.showErrorToast(getContext(), responseCode);
                        mListener.hideLoader();
                        initData();
                    }
                }
            });
        } else {
            if (isAdded()) {
                initData();
            }
        }
    }

    /**
     * Builds all three sections from scratch, with new list objects and adapters, from whatever
     * the host holds now, and re-enables the level buttons.
     */
    public void initData() {
        levelRadioButtonsSetEnabled(true);
        // Only the school, college, competitive and health care levels are matched; any other
        // level leaves no button checked.
        switch (mListener.getSelectedLevel().toUpperCase().trim()) {
            case "SCHOOL":
                levelRadioGroup.check(R.id.radio_btn_level_school);
                break;

            case "COLLEGE":
                levelRadioGroup.check(R.id.radio_btn_level_college);
                break;

            case "COMPETITIVE EXAMS":
                levelRadioGroup.check(R.id.radio_btn_level_competitive);
                break;

            case "HEALTH CARE":
                levelRadioGroup.check(R.id.radio_btn_level_health);
                break;
        }
        // Installed after the initial check, so on the first call restoring the saved level does
        // not start a refresh. Each change stores the level on the host, reloads the lists and
        // rebinds through updateUI.
        levelRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_btn_level_school:
                    // These strings, upper-cased, match the cases in the switch above; for example
                    // "Competitive Exams" becomes "COMPETITIVE EXAMS".
                    mListener.setUserSelectedLevel("School");
                    break;

                case R.id.radio_btn_level_college:
                    mListener.setUserSelectedLevel("College");
                    break;

                case R.id.radio_btn_level_competitive:
                    mListener.setUserSelectedLevel("Competitive Exams");
                    break;

                case R.id.radio_btn_level_health:
                    mListener.setUserSelectedLevel("Health Care");
                    break;
            }
            // The buttons are re-enabled only in listUpdated, even if the fragment is no longer
            // added; listUpdateFailed only logs, so the buttons remain disabled after a failed
            // refresh.
            levelRadioButtonsSetEnabled(false);
            mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                @Override
                public void listUpdated() {
                    if (isAdded()) {
                        updateUI();
                    }
                    levelRadioButtonsSetEnabled(true);
                }

                @Override
                public void listUpdateFailed() {
                    Log.e(TAG, "listUpdateFailed: initData");
                }
            });
        });
        // Each section is shown first and hidden again below when the host has nothing for it.
        recentCoursesLayout.setVisibility(View.VISIBLE);
        recentItemsList = new ArrayList<>();
        if (mListener.getUsersCourses().size() > 0) {
            recentItemsList.addAll(mListener.getUsersCourses());
            // One item gives a single row; otherwise the horizontal grid has two rows, so five
            // courses lay out as three columns of 2, 2 and 1.
            if (recentItemsList.size() == 1) {
                mRecentLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            } else {
                mRecentLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            }
            recentCoursesRecycler.setLayoutManager(mRecentLayoutManager);
            // The adapter holds recentItemsList, which updateUI later refills in place.
            recentCoursesAdapter = new RecentCoursesAdapter(getContext(), recentItemsList);
            recentCoursesRecycler.setAdapter(recentCoursesAdapter);
        } else {
            recentCoursesLayout.setVisibility(View.GONE);
        }

        featuredCoursesLayout.setVisibility(View.VISIBLE);
        featuredItemsList = new ArrayList<>();
        // Same fill as the recent section, with the same one-row or two-row rule.
        if (mListener.getFeaturedCourses().size() > 0) {
            featuredItemsList.addAll(mListener.getFeaturedCourses());
            if (featuredItemsList.size() == 1) {
                mFeaturedLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            } else {
                mFeaturedLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            }
            featuredCoursesRecycler.setLayoutManager(mFeaturedLayoutManager);
            featuredCoursesAdapter = new FeaturedCoursesAdapter(getContext(), featuredItemsList);
            featuredCoursesRecycler.setAdapter(featuredCoursesAdapter);
        } else {
            featuredCoursesLayout.setVisibility(View.GONE);
        }

        allCoursesLayout.setVisibility(View.VISIBLE);
        allItemsList = new ArrayList<>();
        // Course groups scroll vertically in the shared linear layout manager.
        if (mListener.getAllCourses().size() > 0) {
            allItemsList.addAll(mListener.getAllCourses());
            allCoursesRecycler.setLayoutManager(mAllLayoutManager);
            // The adapter also receives the selected level, read again from the host.
            allCoursesAdapter = new AllCoursesAdapter(getContext(), mListener.getSelectedLevel(), allItemsList);
            allCoursesRecycler.setAdapter(allCoursesAdapter);
        } else {
            allCoursesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is fully bound before it is returned, so initData and updateUI can use every
        // view field.
        View view = inflater.inflate(R.layout.fragment_categories_main, container, false);
        initLayouts(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other context fails at attach with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so any callback that reaches mListener after this would throw; the
        // server and list callbacks check isAdded first.
        mListener = null;
    }

    /**
     * Has an effect only when called before onCreateView, since initLayouts is the sole reader.
     */
    public void setForceUpdateList() {
        forceUpdateList = true;
    }

    /**
     * Rebinds the sections after a host refresh. It requires initData to have run first, because
     * it clears recentItemsList, featuredItemsList and allItemsList without creating them. The
     * recent and featured adapters are reused when they exist.
     */
    public void updateUI() {
        if (mListener.getUsersCourses().size() != 0) {
            recentCoursesLayout.setVisibility(View.VISIBLE);
            recentItemsList.clear();
            recentItemsList.addAll(mListener.getUsersCourses());
            if (recentItemsList.size() == 1) {
                mRecentLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            } else {
                mRecentLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            }
            recentCoursesRecycler.setLayoutManager(mRecentLayoutManager);
            // The adapter is null when initData found the list empty, so the first non-empty
            // refresh creates and attaches it here.
            if (recentCoursesAdapter == null) {
                recentCoursesAdapter = new RecentCoursesAdapter(getContext(), recentItemsList);
                recentCoursesRecycler.setAdapter(recentCoursesAdapter);
            } else {
                recentCoursesAdapter.notifyDataSetChanged();
            }
        } else {
            recentCoursesLayout.setVisibility(View.GONE);
        }

        if (mListener.getFeaturedCourses().size() > 0) {
            featuredCoursesLayout.setVisibility(View.VISIBLE);
            featuredItemsList.clear();
            featuredItemsList.addAll(mListener.getFeaturedCourses());
            // Same span rule as initData: one row for one course, two rows otherwise.
            if (featuredItemsList.size() == 1) {
                mFeaturedLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
            } else {
                mFeaturedLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            }
            featuredCoursesRecycler.setLayoutManager(mFeaturedLayoutManager);
            if (featuredCoursesAdapter == null) {
                featuredCoursesAdapter = new FeaturedCoursesAdapter(getContext(), featuredItemsList);
                featuredCoursesRecycler.setAdapter(featuredCoursesAdapter);
            } else {
                featuredCoursesAdapter.notifyDataSetChanged();
            }
        } else {
            featuredCoursesLayout.setVisibility(View.GONE);
        }

        if (mListener.getAllCourses().size() > 0) {
            allCoursesLayout.setVisibility(View.VISIBLE);
            allItemsList.clear();
            allItemsList.addAll(mListener.getAllCourses());
            allCoursesRecycler.setLayoutManager(mAllLayoutManager);
            // Recreated on each refresh rather than notified, because the selected level passed to
            // it may have changed.
            allCoursesAdapter = new AllCoursesAdapter(getContext(), mListener.getSelectedLevel(), allItemsList);
            allCoursesRecycler.setAdapter(allCoursesAdapter);
        } else {
            allCoursesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * tag is the course's gradeId and gradeName is its display name; the first argument to
     * addGradeEntry is an empty string here and in updateUserNullGrades. On success the host is
     * told, a snackbar shows, and a refresh ends in updateUI. On failure only a snackbar shows and
     * the loader is hidden.
     */
    private void addCourse(String tag, String gradeName, JSONObject object) {
        new WonderStoreApi().addGradeEntry("", tag, gradeName, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                // Once detached, nothing is touched, including the loader that the tap handler
                // showed.
                if (!isAdded()) return;
                mListener.hideLoader();
                mListener.addedCourse(object);
                mListener.getCustomSnackBar().show(getString(R.string.add_course_success_msg), Snackbar.LENGTH_LONG);
                mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                    @Override
                    public void listUpdated() {
                        if (isAdded()) {
                            updateUI();
                        }
                    }

                    @Override
                    public void listUpdateFailed() {
                        Log.e(TAG, "listUpdateFailed: Removing course");
                    }
                });
            }

            @Override
            public void onWSResultFailed(String msg, int responseCode) {
                if (!isAdded()) return;
                mListener.getCustomSnackBar().show(getString(R.string.add_course_failed_msg), Snackbar.LENGTH_LONG);
                mListener.hideLoader();
            }
        });
    }

    /**
     * tag is the user's grade-entry id from getUserGradesIdMap, not the gradeId. The success and
     * failure handling mirrors addCourse, with the remove messages and removedCourse.
     */
    private void deleteCourse(String tag, String gradeName, JSONObject object) {
        new WonderStoreApi().removeGradeEntry(tag, gradeName, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int responseCode) {
                if (!isAdded()) return;
                mListener.hideLoader();
                mListener.removedCourse(object);
                mListener.getCustomSnackBar().show(getString(R.string.remove_course_success_msg), Snackbar.LENGTH_LONG);
                mListener.updateLists(new CourseSelectionActivity.ListUpdateListener() {
                    @Override
                    public void listUpdated() {
                        if (isAdded()) {
                            updateUI();
                        }
                    }

                    @Override
                    public void listUpdateFailed() {
                        Log.e(TAG, "listUpdateFailed: Removing course");
                    }
                });
            }

            @Override
            public void onWSResultFailed(String msg, int responseCode) {
                if (!isAdded()) return;
                mListener.getCustomSnackBar().show(getString(R.string.remove_course_failed_msg), Snackbar.LENGTH_LONG);
                mListener.hideLoader();
            }
        });
    }

    // Reports single taps on a recycler child as an item click.
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * The item callback for this recycler, separate from the fragment's own mListener.
         */
        private final OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only for a completed single tap, which is how
            // onInterceptTouchEvent tells taps apart from scrolls and long presses.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Fires on the lifting event of a single tap over a child. The position passed on can
            // be -1 when the child has no adapter position.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Never claims the gesture, so the recycler keeps scrolling and its children still
            // receive touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
    }

    /**
     * The host contract. The fragment reads the returned lists and map directly and removes
     * entries from getUserNullCourses, so the host must hand over its live lists for that removal
     * to take effect.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * The user's held courses as JSON objects with at least "grade" and "gradeId", shown in
         * the recent section.
         */
        List<JSONObject> getUsersCourses();

        void addedCourse(JSONObject object);

        void removedCourse(JSONObject object);

        SnackbarHelper getCustomSnackBar();

        void hideLoader();

        void showLoader();

        List<JSONObject> getFeaturedCourses();

        List<CourseDataManager.CourseGroup> getAllCourses();

        void showCourseDetailScreen(String syllabus, List<JSONObject> grades);

        String getSelectedLevel();

        /**
         * Reloads the host lists and reports the result through the given callback; every caller
         * here checks isAdded inside listUpdated.
         */
        void updateLists(CourseSelectionActivity.ListUpdateListener listUpdateListener);

        /**
         * User course entries with a null grade, each read for "id", "grade" and "gradeId";
         * updateUserNullGrades consumes this list from the head.
         */
        List<JSONObject> getUserNullCourses();

        /**
         * Maps a gradeId to the user's grade-entry id; a missing key means the course is not held,
         * and the size counts the held courses.
         */
        HashMap<String, String> getUserGradesIdMap();

        /**
         * Receives one of the four level strings set in initData's radio listener.
         */
        void setUserSelectedLevel(String level);

        void doneButtonClicked();
    }
}
