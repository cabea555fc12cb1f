/*
 * Loads a user's chosen grades and the catalog of course categories from two web calls, caches the
 * raw JSON arrays in the shared WonderPrefs store, and rebuilds in-memory lists from that cache.
 * loadData picks which calls run from viewMode. Each call writes its result to prefs and then
 * chains into buildCourseLists, which reads the stored strings back, groups catalog grades by
 * syllabus into CourseGroup objects, collects featured grades and resolves the user's grades. The
 * lists are created once and cleared and refilled in place on each build, so the getters hand out
 * live lists whose contents change after every successful load. Results and failures reach the
 * caller only through ResultCallback, which may be null everywhere.
 */
package com.mellevo.wonderpublish.utils;

import android.content.Context;
import android.util.Log;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.chapter.RequestHelper;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.mellevo.wonderpublish.views.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDataManager {
    private Context context;
    private final SnackbarHelper messageHelper;

    // Data containers
    private List<JSONObject> userGrades;
    /**
     * Maps each user grade's gradeId to its record id, both as strings; a repeated gradeId keeps
     * the last id seen.
     */
    private HashMap<String, String> gradeIdToIdMap;
    private List<JSONObject> featuredGrades;
    private List<CourseGroup> courseGroups;
    /**
     * Cleared on each build, then refilled with user grades that borrowed their name.
     */
    private List<JSONObject> fallbackGrades;
    /**
     * Mode from the latest loadData call; buildCourseLists runs later from callbacks and reads it
     * to skip the catalog and featured sections when it is 1.
     */
    private int viewMode;
    private HashMap<Integer, String> gradeNameMap;

    // Callback interface for async operations
    public interface ResultCallback {
        void onSuccess();
        void onFailed();
    }

    /**
     * The context is needed for connectivity checks and for the toast shown whenever messageHelper
     * is null.
     */
    public CourseDataManager(Context context, SnackbarHelper messageHelper) {
        initFields(context);
        this.messageHelper = messageHelper;
    }

    // Public methods for accessing data
    public List<CourseGroup> getCourseGroups() {
        // Returns the live list, whose order follows HashMap iteration over syllabi rather than
        // the order of the stored catalog.
        return courseGroups;
    }

    public List<JSONObject> getFeaturedGrades() {
        return featuredGrades;
    }

    public HashMap<String, String> getGradeIdToIdMap() {
        return gradeIdToIdMap;
    }

    public List<JSONObject> getUserGrades() {
        return userGrades;
    }

    public List<JSONObject> getFallbackGrades() {
        return fallbackGrades;
    }

    /**
     * Main method to start the data loading process
     */
    public void loadData(String enrollmentId, int viewMode, final ResultCallback callback) {
        this.viewMode = viewMode;
        // Mode 1 only refreshes the user's selections and mode 2 only reloads the catalog. Any
        // other value does both, preferences first, so the build sees fresh selections.
        if (1 == viewMode) {
            refreshUserPreferences(viewMode, callback);
        } else if (2 == viewMode) {
            loadCategoriesThenBuild(enrollmentId, callback);
        } else {
            refreshUserPreferences(viewMode, new ResultCallback() {
                @Override
                public void onSuccess() {
                    // Once user preferences are refreshed, proceed with loading all categories
                    loadCategoriesThenBuild(enrollmentId, callback);
                }

                @Override
                public void onFailed() {
                    // A preference failure while online still loads the catalog, building against
                    // whatever selection string is already stored. Offline, the caller just gets
                    // onFailed, after loadUserPreferences has already shown the error.
                    if (new InternetConnectionChecker().isNetworkConnected(context)) {
                        loadCategoriesThenBuild(enrollmentId, callback);
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Grades grouped under one syllabus
     */
    public class CourseGroup {
        private final String syllabus;
        private String gradeNames;
        private final List<JSONObject> grades;

        /**
         * Private, so groups are only created by buildCourseLists; the list passed in is kept and
         * grown by addGrade, not copied.
         */
        private CourseGroup(String syllabus, String gradeNames, List<JSONObject> grades) {
            this.syllabus = syllabus;
            this.gradeNames = gradeNames;
            this.grades = grades;
        }

        private void addGrade(JSONObject grade) {
            grades.add(grade);
        }

        private void appendGradeName(String name) {
            // Builds the comma-joined label: a group started with "6" becomes "6, 7" after "7" is
            // appended.
            gradeNames = gradeNames + ", " + name;
        }

        public List<JSONObject> getGrades() {
            return grades;
        }

        public String getGradeNames() {
            return gradeNames;
        }

        public String getSyllabus() {
            return syllabus;
        }
    }

    // ---------- Private Helper Methods ----------
    private void initFields(Context context) {
        this.userGrades = new ArrayList<>();
        this.gradeIdToIdMap = new HashMap<>();
        this.featuredGrades = new ArrayList<>();
        this.courseGroups = new ArrayList<>();
        this.fallbackGrades = new ArrayList<>();
        this.gradeNameMap = new HashMap<>();
        this.context = context;
    }

    /**
     * Copies only gradeId and grade as strings plus the selection flag, so grade items hold no
     * reference to the source JSON. On a JSONException the partly filled object is still returned.
     */
    private JSONObject createGradeItem(JSONObject gradeObject, boolean isSelected) {
        JSONObject gradeItem = new JSONObject();
        try {
            gradeItem.put("gradeId", gradeObject.optString("gradeId"));
            gradeItem.put("grade", gradeObject.optString("grade"));
            gradeItem.put("isSelected", isSelected);
        } catch (JSONException e) {
            Log.e("CoursesDataManager", "JSONException", e);
        }
        return gradeItem;
    }

    /**
     * Only a successful load, which has already stored the categories in prefs, triggers a
     * rebuild; on failure the lists keep their previous contents.
     */
    private void loadCategoriesThenBuild(String enrollmentId, final ResultCallback callback) {
        // Load all categories, then build the course lists from them
        loadCategories(enrollmentId, new ResultCallback() {
            @Override
            public void onSuccess() {
                // Only proceed to build if the categories were loaded successfully
                buildCourseLists();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    private void buildCourseLists() {
        // Read before clearing; the same string drives both the isSelected test and the user-grade
        // pass below.
        String gradeArray = Mellevo.getInstance().getWonderPrefs().getUserSelectedCourse();
        // Maps gradeId to grade name from the catalog, used to fill user grades whose own name is
        // missing; it stays empty in mode 1, so no name is borrowed there.
        HashMap<String, String> tempGradeMap = new HashMap<>();

        // Clear previous data
        courseGroups.clear();
        featuredGrades.clear();
        userGrades.clear();
        gradeIdToIdMap.clear();
        fallbackGrades.clear();

        if (viewMode != 1) {
            try {
                String allCoursesDataList = Mellevo.getInstance().getWonderPrefs().getAllCourseArray();
                // An empty stored string, written when the catalog had no main categories, fails
                // to parse here, so the catch leaves courseGroups empty.
                JSONArray allCoursesArray = new JSONArray(allCoursesDataList);
                HashMap<String, CourseGroup> syllabusMap = new HashMap<>();

                // Process all courses (courseGroups)
                for (int i = 0; i < allCoursesArray.length(); i++) {
                    JSONObject gradeObject = allCoursesArray.getJSONObject(i);
                    // Selection is a substring test on the stored JSON text. gradeId 12 counts as
                    // selected only if the text holds "gradeId":12, with the number unquoted and
                    // followed by a comma, so a quoted id or one written as the last key does not
                    // match.
                    boolean isSelected = gradeArray.contains("\"gradeId\":" + gradeObject.optString("gradeId") + ",");

                    // optString yields the text "null" for a JSON null, so entries whose grade or
                    // gradeId is null are skipped; a missing key yields an empty string and passes
                    // this filter.
                    if (!"null".equalsIgnoreCase(gradeObject.optString("grade")) &&
                            !"null".equalsIgnoreCase(gradeObject.optString("gradeId"))) {

                        tempGradeMap.put(gradeObject.optString("gradeId"), gradeObject.optString("grade"));

                        // The first grade seen for a syllabus creates its group with that grade's
                        // name; later grades append to both the list and the name.
                        if (!syllabusMap.containsKey(gradeObject.optString("syllabus"))) {
                            List<JSONObject> temp = new ArrayList<>();
                            JSONObject gradeItem = createGradeItem(gradeObject, isSelected);
                            temp.add(gradeItem);
                            String syllabus = gradeObject.optString("syllabus");
                            String grade = gradeObject.optString("grade");
                            CourseGroup newGroup = new CourseGroup(syllabus, grade, temp);
                            syllabusMap.put(gradeObject.optString("syllabus"), newGroup);
                        } else {
                            CourseGroup existingGroup = syllabusMap.get(gradeObject.optString("syllabus"));
                            if (existingGroup != null) {
                                JSONObject gradeItem = createGradeItem(gradeObject, isSelected);
                                existingGroup.addGrade(gradeItem);
                                existingGroup.appendGradeName(gradeObject.optString("grade"));
                                syllabusMap.put(gradeObject.optString("syllabus"), existingGroup);
                            }
                        }
                    }
                }

                // Groups are copied in only after the whole array is read, so any exception above
                // leaves courseGroups empty rather than partial.
                courseGroups.addAll(syllabusMap.values());
            } catch (Exception e) {
                Log.d("CoursesDataManager", "allCourseDataList : " + e);
            }

            // Process featured grades
            try {
                // Parsed in its own try so a bad featured list does not undo the groups already
                // built; a failure mid-loop keeps the featured items added so far.
                String featuredCoursesDataList = Mellevo.getInstance().getWonderPrefs().getFeaturedCourse();
                JSONArray featuredCoursesArray = new JSONArray(featuredCoursesDataList);

                for (int i = 0; i < featuredCoursesArray.length(); i++) {
                    JSONObject gradeObject = featuredCoursesArray.getJSONObject(i);
                    if (!"null".equalsIgnoreCase(gradeObject.optString("grade")) &&
                            !"null".equalsIgnoreCase(gradeObject.optString("gradeId"))) {
                        boolean isSelected = gradeArray.contains("\"gradeId\":" + gradeObject.optString("gradeId") + ",");
                        JSONObject gradeItem = createGradeItem(gradeObject, isSelected);
                        featuredGrades.add(gradeItem);
                    }
                }
            } catch (Exception e) {
                Log.d("CoursesDataManager", "featuredGradesList : " + e);
            }
        }

        // Process user's selected grades
        try {
            // An empty selection string skips this pass, leaving the user lists and the id map
            // empty.
            if (!gradeArray.isEmpty()) {
                JSONArray gradesArray = new JSONArray(gradeArray);
                for (int i = 0; i < gradesArray.length(); i++) {
                    JSONObject gradeObj = gradesArray.getJSONObject(i);
                    // Every entry is mapped here, even one later dropped for lacking a grade name.
                    gradeIdToIdMap.put(gradeObj.optString("gradeId"), gradeObj.optString("id"));
                    JSONObject userGradesObj = new JSONObject();
                    userGradesObj.put("id", gradeObj.optString("id"));
                    userGradesObj.put("gradeId", gradeObj.optString("gradeId"));
                    userGradesObj.put("grade", gradeObj.optString("grade"));

                    // Handle null grade values
                    if ((gradeObj.optString("grade").equalsIgnoreCase("null") || gradeObj.optString("grade").isEmpty()) &&
                            tempGradeMap.get(gradeObj.optString("gradeId")) != null &&
                            !tempGradeMap.get(gradeObj.optString("gradeId")).equalsIgnoreCase("null")) {

                        // Example: {"id":5,"gradeId":12,"grade":null}, with 12 mapped to "Grade 6"
                        // in the catalog, gets "Grade 6" and lands in both fallbackGrades and
                        // userGrades. If 12 is absent from the catalog, the entry keeps "null" and
                        // is left out of userGrades.
                        userGradesObj.put("grade", tempGradeMap.get(gradeObj.optString("gradeId")));
                        fallbackGrades.add(userGradesObj);
                    }

                    // Only entries with a usable name, their own or borrowed, reach userGrades.
                    if (!userGradesObj.optString("grade").equalsIgnoreCase("null") &&
                            !userGradesObj.optString("grade").isEmpty()) {
                        userGrades.add(userGradesObj);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("CoursesDataManager", "userGradesList : " + e);
        }
    }

    /**
     * The viewMode parameter shadows the field and carries the same value.
     */
    private void refreshUserPreferences(int viewMode, final ResultCallback callback) {
        loadUserPreferences(new ResultCallback() {
            @Override
            public void onSuccess() {
                if (1 == viewMode) {
                    // In mode 1 a rebuild happens only if userGrades already holds entries from an
                    // earlier build, since only buildCourseLists fills that list; onSuccess is
                    // reported either way.
                    if (CourseDataManager.this.userGrades.size() > 0) {
                        buildCourseLists();
                    }
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Fetches categories for the enrollment and, on any non-null reply, overwrites the cached main
     * list before the featured list.
     */
    private void loadCategories(String enrollmentId, final ResultCallback callback) {
        WonderStoreApi wonderStoreApi = new WonderStoreApi();
        wonderStoreApi.getCategoriesByLevel(enrollmentId, new ResultListener() {
            @Override
            public void onWSResultFailed(String call, int errorCode) {
                // Failures are shown to the user before the caller hears of them, through the
                // snackbar helper when one was given, otherwise as a toast.
                if (messageHelper != null) {
                    messageHelper.showError(errorCode);
                } else {
                    Utils.showErrorToast(context, errorCode);
                }
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int errorCode) {
                try {
                    if (jsonObject != null) {
                        if (jsonObject.has("mainCategories")) {
                            JSONArray jsonArray = new JSONArray(jsonObject.optString("mainCategories"));
                            // An empty main array is stored as an empty string, which
                            // buildCourseLists then cannot parse, leaving the groups empty.
                            if (jsonArray.length() > 0) {
                                Mellevo.getInstance().getWonderPrefs().setAllCourseArray(jsonArray.toString());
                            } else {
                                Mellevo.getInstance().getWonderPrefs().setAllCourseArray("");
                            }
                        } else {
                            Mellevo.getInstance().getWonderPrefs().setAllCourseArray("");
                        }
                        if (jsonObject.has("featuredCategories")) {
                            JSONArray jsonArray = new JSONArray(jsonObject.optString("featuredCategories"));
                            // An empty featured array, unlike the main list, is stored as "[]".
                            Mellevo.getInstance().getWonderPrefs().setFeaturedCourse(jsonArray.toString());
                        } else {
                            Mellevo.getInstance().getWonderPrefs().setFeaturedCourse("");
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // A null reply fails without any message being shown.
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (JSONException e) {
                    // If featuredCategories fails to parse, the main list has already been
                    // overwritten by this point.
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Succeeds only when the reply carries userPreferences. An empty array clears the stored
     * selection and still succeeds, while a missing key fails and leaves the stored selection as
     * it was.
     */
    private void loadUserPreferences(final ResultCallback callback) {
        RequestHelper requestHelper = new RequestHelper();
        requestHelper.fetchUserPreferences(new ResultListener() {
            @Override
            public void onWSResultFailed(String s, int i) {
                if (messageHelper != null) {
                    messageHelper.showError(i);
                } else {
                    Utils.showErrorToast(context, i);
                }
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int i) {
                try {
                    if (jsonObject != null && jsonObject.has("userPreferences")) {
                        JSONArray mainPageImageArray = new JSONArray(jsonObject.optString("userPreferences"));
                        if (mainPageImageArray.length() > 0) {
                            Mellevo.getInstance().getWonderPrefs().setUserSelectedCourse(mainPageImageArray.toString());
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            Mellevo.getInstance().getWonderPrefs().setUserSelectedCourse("");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }

}
