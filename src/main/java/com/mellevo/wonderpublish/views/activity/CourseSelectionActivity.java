/*
 * Runs a course picker in a pager that cannot be swiped, with an optional level page, a main
 * category page and a course detail page. The fragments call back into the activity to read lists
 * from CourseDataManager, start loads, move between pages and report grades added or removed.
 * addedCourses and removedCourses hold the net change keyed by gradeId, and when the user leaves
 * they are returned as JSON strings in the result Intent. RESULT_OK is set only when at least one
 * of them is non-empty. Leaving the main page is blocked while a load is running, and leaving any
 * page is blocked while the saved course selection is empty.
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.wslibrary.Mellevo;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CourseDataManager;
import com.mellevo.wonderpublish.utils.CustomViewPager;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.CategoriesDetailFragment;
import com.mellevo.wonderpublish.views.fragment.CategoriesMainFragment;
import com.mellevo.wonderpublish.views.fragment.LevelSelectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSelectionActivity extends BaseActivity
        implements LevelSelectionFragment.OnFragmentInteractionListener,
        CategoriesDetailFragment.OnFragmentInteractionListener,
        CategoriesMainFragment.OnFragmentInteractionListener {

    private static final String TAG = "CourseSelection";
    private Toolbar courseSelectionToolbar;
    private AVLoadingIndicatorView courseLoader;
    /**
     * level comes from prefs or from the level page; syllabus is set by showCourseDetailScreen and
     * is used as the detail page title.
     */
    private String level = "", syllabus = "";
    private CustomFragmentAdapter customFragmentPagerAdapter;
    private LevelSelectionFragment levelSelectionFragment;
    private CategoriesMainFragment categoriesMainFragment;
    private CategoriesDetailFragment categoriesDetailFragment;
    private CustomViewPager courseVPager;
    /**
     * Counter that hands out page indexes while setupFragments adds pages. A screen index left at
     * -1 means that page was not added, as happens with LEVEL_SELECTION_SCREEN when a level is
     * already saved.
     */
    private int TOTAL_SCREENS = 0;
    /**
     * True between showLoader and hideLoader; while it is set, back on the main page only shows
     * "Please wait...".
     */
    private boolean isProcessing = false;
    private View disableLayout;
    /**
     * A gradeId found in the opposite array is removed from it rather than added here. Adding and
     * then removing the same grade therefore leaves both arrays empty.
     */
    private JSONArray addedCourses, removedCourses;
    private List<JSONObject> detailCoursesList;
    /**
     * Set when a grade changes on the detail page, so the main fragment refreshes its UI once when
     * the user goes back to it.
     */
    private boolean isDetailPageChanged = false;
    private int LEVEL_SELECTION_SCREEN = -1;
    private int MAIN_COURSE_SCREEN = -1;
    private int DETAIL_COURSE_SCREEN = -1;
    private CourseDataManager coursesDataManager;
    private LinearLayout emptyResultLayout;
    private TextView errorMsgTxt, retryTxt;

    /**
     * Back from the detail page returns to the main page. Back from the main page finishes with
     * the change result unless a load is running. Back from any other page, which is the level
     * page, does the same through super.onBackPressed. Every exit first requires a non-empty saved
     * course selection.
     */
    private void fragmentBackNavigation() {
        if (courseVPager.getCurrentItem() == DETAIL_COURSE_SCREEN) {
            if (isDetailPageChanged) {
                isDetailPageChanged = false;
                categoriesMainFragment.updateUI();
            }
            courseVPager.setCurrentItem(MAIN_COURSE_SCREEN);
        } else if (courseVPager.getCurrentItem() == MAIN_COURSE_SCREEN) {
            if (isProcessing) {
                customSnackBar.show("Please wait...", Snackbar.LENGTH_SHORT);
            } else {
                if (!Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse().isEmpty()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (addedCourses.length() > 0) {
                        bundle.putString("addedCourses", addedCourses.toString());
                    }
                    if (removedCourses.length() > 0) {
                        bundle.putString("removedCourses", removedCourses.toString());
                    }

                    // When nothing changed no result is set, so the caller gets Android's default
                    // RESULT_CANCELED.
                    if (bundle.containsKey("addedCourses") || bundle.containsKey("removedCourses")) {
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                    }

                    finish();
                } else {
                    customSnackBar.showWithAction("Please select at least one course", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                        customSnackBar.dismiss();
                    });
                }
            }
        } else {
            if (!Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse().isEmpty()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (addedCourses.length() > 0) {
                    bundle.putString("addedCourses", addedCourses.toString());
                }
                if (removedCourses.length() > 0) {
                    bundle.putString("removedCourses", removedCourses.toString());
                }

                if (bundle.containsKey("addedCourses") || bundle.containsKey("removedCourses")) {
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                super.onBackPressed();
            } else
                customSnackBar.showWithAction("Please select at least one course", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                    customSnackBar.dismiss();
                });
        }
    }

    /**
     * disableLayout works as an overlay that blocks touches on the lists while it is visible;
     * passing true hides it.
     */
    private void recyclerViewsSetEnabled(boolean status) {
        disableLayout.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    /**
     * Page indexes depend on whether a level is saved. With none saved, level = 0, main = 1 and
     * detail = 2; with one saved, level = -1, main = 0 and detail = 1.
     */
    private void setupFragments() {
        categoriesMainFragment = new CategoriesMainFragment();
        categoriesDetailFragment = new CategoriesDetailFragment();
        courseVPager.setPagingEnabled(false);

        if (Mellevo.getInstance().getWonderPrefs().getUserSelectedLevel().isEmpty()) {
            levelSelectionFragment = new LevelSelectionFragment();
            customFragmentPagerAdapter.addFragment(levelSelectionFragment, "");
            LEVEL_SELECTION_SCREEN = TOTAL_SCREENS;
            TOTAL_SCREENS++;
        } else {
            // With a level already saved the level page is skipped, and the level is restored from
            // prefs.
            level = Mellevo.getInstance().getWonderPrefs().getUserSelectedLevel();
            categoriesMainFragment.setForceUpdateList();
        }

        customFragmentPagerAdapter.addFragment(categoriesMainFragment, "");
        MAIN_COURSE_SCREEN = TOTAL_SCREENS;
        TOTAL_SCREENS++;
        customFragmentPagerAdapter.addFragment(categoriesDetailFragment, "");
        DETAIL_COURSE_SCREEN = TOTAL_SCREENS;

        courseVPager.setAdapter(customFragmentPagerAdapter);
        customFragmentPagerAdapter.notifyDataSetChanged();

        courseVPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // The title shows the syllabus only on the detail page and only when one is set; every
            // other page shows "Choose Your Course".
            public void onPageSelected(int position) {
                if (position == DETAIL_COURSE_SCREEN && getSupportActionBar() != null && !syllabus.isEmpty())
                    getSupportActionBar().setTitle(syllabus);
                else if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("Choose Your Course");
            }
        });

    }

    /**
     * Only the first removedCourses entry with a matching gradeId is dropped, then the method
     * returns; otherwise the grade is appended. Adding a grade that is already in addedCourses
     * appends it a second time.
     */
    @Override
    public void addedCourse(JSONObject grade) {
        if (courseVPager.getCurrentItem() == DETAIL_COURSE_SCREEN) {
            isDetailPageChanged = true;
        }
        if (removedCourses.length() > 0) {
            for (int i = 0; i < removedCourses.length(); i++) {
                JSONObject jo = removedCourses.optJSONObject(i);
                if (jo != null) {
                    if (jo.optString("gradeId").equals(grade.optString("gradeId"))) {
                        // The method returns right after the removal, so the index shift that
                        // remove causes never affects the loop.
                        removedCourses.remove(i);
                        return;
                    }
                }
            }
        }
        addedCourses.put(grade);
    }

    /**
     * Uses the same empty-selection rule and result packing as back on the main page, but does not
     * check isProcessing.
     */
    @Override
    public void doneButtonClicked() {
        if (!Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse().isEmpty()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (addedCourses.length() > 0) {
                bundle.putString("addedCourses", addedCourses.toString());
            }
            if (removedCourses.length() > 0) {
                bundle.putString("removedCourses", removedCourses.toString());
            }

            if (bundle.containsKey("addedCourses") || bundle.containsKey("removedCourses")) {
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            finish();
        } else
            customSnackBar.showWithAction("Please select a course first", "OK", Snackbar.LENGTH_INDEFINITE, () -> {
                customSnackBar.dismiss();
            });
    }

    /**
     * These getters pass CourseDataManager's lists through to the fragments, so they reflect the
     * data of the most recent loadData call.
     */
    @Override
    public List<CourseDataManager.CourseGroup> getAllCourses() {
        return coursesDataManager.getCourseGroups();
    }

    @Override
    public List<JSONObject> getCourseDetailListItems() {
        return detailCoursesList;
    }

    @Override
    public SnackbarHelper getCustomSnackBar() {
        return customSnackBar;
    }

    @Override
    public List<JSONObject> getFeaturedCourses() {
        return coursesDataManager.getFeaturedGrades();
    }

    @Override
    public String getSelectedLevel() {
        return level;
    }

    @Override
    public String getSelectedSyllabus() {
        return syllabus;
    }

    @Override
    public HashMap<String, String> getUserGradesIdMap() {
        return coursesDataManager.getGradeIdToIdMap();
    }

    @Override
    public List<JSONObject> getUserNullCourses() {
        return coursesDataManager.getFallbackGrades();
    }

    @Override
    public List<JSONObject> getUsersCourses() {
        return coursesDataManager.getUserGrades();
    }

    @Override
    public void hideLoader() {
        // Clears the flag that blocks back navigation and removes the touch overlay before fading
        // the loader out.
        isProcessing = false;
        recyclerViewsSetEnabled(true);
        courseLoader.smoothToHide();
    }

    /**
     * The change arrays and the detail list are created before any fragment can report into them.
     * The adapter and the data manager are created before setupFragments, which needs the adapter.
     * If no action bar can be set, init returns before setupFragments runs.
     */
    public void init() {
        detailCoursesList = new ArrayList<>();
        addedCourses = new JSONArray();
        removedCourses = new JSONArray();
        courseVPager = findViewById(R.id.courseVPager);
        courseLoader = findViewById(R.id.courseLoader);
        disableLayout = findViewById(R.id.viewDisableLayout);
        courseSelectionToolbar = findViewById(R.id.courseSelectionToolbar);

        emptyResultLayout = findViewById(R.id.emptyResultLayout);
        errorMsgTxt = findViewById(R.id.errorMsgTxt);
        retryTxt = findViewById(R.id.retryTxt);

        customFragmentPagerAdapter = new CustomFragmentAdapter(getSupportFragmentManager());
        coursesDataManager = new CourseDataManager(this, customSnackBar);

        if (getSupportActionBar() == null) {
            setSupportActionBar(courseSelectionToolbar);
            if (getSupportActionBar() == null) {
                return;
            }
            getSupportActionBar().setTitle("Choose Your Course");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
        setupFragments();
    }

    @Override
    public void onBackPressed() {
        // System back and the toolbar up arrow both go through fragmentBackNavigation.
        fragmentBackNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean onSupportNavigateUp() {
        fragmentBackNavigation();
        // Navigation is done by fragmentBackNavigation, so false is returned to the framework.
        return false;
    }

    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Mirror of addedCourse: an entry in addedCourses with a matching gradeId cancels this
     * removal; otherwise the grade is appended to removedCourses.
     */
    @Override
    public void removedCourse(JSONObject grade) {
        if (courseVPager.getCurrentItem() == DETAIL_COURSE_SCREEN) {
            isDetailPageChanged = true;
        }
        if (addedCourses.length() > 0) {
            for (int i = 0; i < addedCourses.length(); i++) {
                JSONObject jo = addedCourses.optJSONObject(i);
                if (jo != null) {
                    if (jo.optString("gradeId").equals(grade.optString("gradeId"))) {
                        addedCourses.remove(i);
                        return;
                    }
                }
            }
        }
        removedCourses.put(grade);
    }

    @Override
    public void setUserSelectedLevel(String level) {
        this.level = level;
        // Persisting the level means the next time this activity opens, setupFragments finds it
        // and skips the level page.
        Mellevo.getInstance().getWonderPrefs().setUserSelectedLevel(level);
    }

    @Override
    public void showCategoriesMainScreen(String level) {
        setUserSelectedLevel(level);
        // Index 1 is the main page when the level page sits at index 0.
        courseVPager.setCurrentItem(1, true);
        updateLists(new ListUpdateListener() {
            @Override
            public void listUpdated() {
                // The load finishes asynchronously and may do so after the activity is destroyed,
                // so the fragment is touched only while it is still alive.
                if (!isDestroyed()) {
                    categoriesMainFragment.initData();
                }
            }

            @Override
            public void listUpdateFailed() {

            }
        });
    }

    @Override
    public void showCourseDetailScreen(String syllabus, List<JSONObject>
            courseDetailListItems) {
        // The list is cleared and refilled in place instead of replaced, so
        // getCourseDetailListItems keeps returning the same object.
        detailCoursesList.clear();
        detailCoursesList.addAll(courseDetailListItems);
        // syllabus is set before the page change so that onPageSelected can show it as the title.
        this.syllabus = syllabus;
        courseVPager.setCurrentItem(2, true);
    }

    @Override
    public void showLoader() {
        isProcessing = true;
        recyclerViewsSetEnabled(false);
        courseLoader.smoothToShow();
    }

    @Override
    public void updateLists(final ListUpdateListener listener) {
        showLoader();
        // Loads for the current level, so level must be set beforehand, as
        // showCategoriesMainScreen does.
        coursesDataManager.loadData(level, 3, new CourseDataManager.ResultCallback() {
            @Override
            public void onFailed() {
                listener.listUpdateFailed();
                hideLoader();
                errorMsgTxt.setText("No courses available");
                emptyResultLayout.setVisibility(View.VISIBLE);
                // Retry hides the error view and calls updateLists again with the same listener,
                // so a later success still reaches the original caller.
                retryTxt.setOnClickListener(v -> {
                    emptyResultLayout.setVisibility(View.GONE);
                    showLoader();
                    updateLists(listener);
                });
            }

            @Override
            public void onSuccess() {
                emptyResultLayout.setVisibility(View.GONE);
                hideLoader();
                listener.listUpdated();
            }
        });
    }

    protected int getLayoutResource() {
        return R.layout.activity_course_selection;
    }

    /**
     * Callback for updateLists: listUpdated after a successful load, listUpdateFailed when the
     * load fails.
     */
    public interface ListUpdateListener {
        void listUpdated();

        void listUpdateFailed();
    }
}
