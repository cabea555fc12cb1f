/*
 * Builds a filter dialog where the user picks a level with radio buttons, then a board, class and
 * subject from three cascading spinners, and returns the picks to the host activity.
 * setupFilterData must run first: it parses a JSON "results" array into one category list per
 * level. Checking a level fills the board spinner from that list. Each spinner's selection
 * listener then fills the next spinner from the categories matching every choice made so far. The
 * preset values in the Categories static fields preselect matching entries down the chain. Apply
 * and Reset send a WonderCategories through FilterDialogInterface, with "Show All" turned into
 * null, and then close the dialog.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.wslibrary.models.WonderCategories;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.Categories;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with a level radio group and three cascading spinners (board, class, subject); the chosen
 * values are passed to the host activity as a WonderCategories.
 */
public class FilterDialogFragment extends AppCompatDialogFragment {

    private static final String TAG = "FilterDialogFragment";
    /**
     * Each hint is the lone placeholder entry of an empty spinner; the selection listeners compare
     * against it case-insensitively and ignore it, so picking a hint never starts the cascade.
     */
    private static final String BOARD_HINT = "Select Exam";
    private static final String CLASS_HINT = "Select Class";
    private static final String SUBJECT_HINT = "Select Subject";

    /**
     * Set from the host context in onAttach. The cascade methods check it for null before touching
     * adapters and enabling spinners.
     */
    FilterDialogInterface dialogInterface;

    RadioGroup filterRadioGroup;

    Spinner boardSpinner, classSpinner, subjectSpinner;
    /**
     * Each adapter wraps one of the list fields below as the same object. After onCreateDialog
     * those lists may only be changed in place with clear and add, followed by
     * notifyDataSetChanged. Assigning a new list to a field would leave the adapter showing the
     * old one.
     */
    ArrayAdapter boardSpinnerAdapter, classSpinnerAdapter, subjectSpinnerAdapter;
    /**
     * A null or "Show All" value means no filter at that level; getFilterResult turns "Show All"
     * into null before building the result.
     */
    String selectedSyllabus="", selectedClass="", selectedSubject="", selectedLevel="";
    List<String> syllabus_ListNew = new ArrayList<>(), grade_ListNew = new ArrayList<>(), subject_ListNew = new ArrayList<>();

    /**
     * Holds the object passed to startFilling, then is reused for each array element while
     * parsing, so afterwards it refers to the last parsed entry.
     */
    JSONObject jsonobject;
    JSONArray jsonarray;
    HashMap<String, HashMap<String, List<String>>> stringHashMap;

    /**
     * Parsed categories grouped by level; getListByLevel returns these same list objects, so
     * adding to its result fills them.
     */
    List<WonderCategories> schoolsCategoryList = new ArrayList<>(), collegeCategoryList = new ArrayList<>(), testPrepCategoryList = new ArrayList<>();
    /**
     * Set by the Reset button just before resetFilters, which clears it again. While it is true,
     * checking the School button does not reload the boards.
     */
    boolean isResetFilter = false;

    public FilterDialogFragment() {
    }

    /**
     * Routes one parsed category to the list for its level. For an empty or unknown level,
     * getListByLevel returns a new list that nothing else holds, so the category is dropped.
     */
    private void filterCategoryList(WonderCategories filterCategory) {
        List<WonderCategories> filterList = getListByLevel(filterCategory.getLevel());
        filterList.add(filterCategory);
    }

    /**
     * Packs the current selections into a new WonderCategories. It also rewrites the selection
     * fields themselves, so "Show All" stays null in them after the call.
     */
    private WonderCategories getFilterResult() {
        WonderCategories result = new WonderCategories();

        if(selectedLevel != null && selectedLevel.equalsIgnoreCase("Show All")) {
            selectedLevel = null;
        }
        if(selectedSyllabus != null && selectedSyllabus.equalsIgnoreCase("Show All")) {
            selectedSyllabus = null;
        }
        if(selectedClass != null && selectedClass.equalsIgnoreCase("Show All")) {
            selectedClass = null;
        }
        if(selectedSubject != null && selectedSubject.equalsIgnoreCase("Show All")) {
            selectedSubject = null;
        }

        result.setLevel(selectedLevel);
        result.setSyllabus(selectedSyllabus);
        result.setGrade(selectedClass);
        result.setSubject(selectedSubject);

        return result;
    }

    /**
     * Matching is exact and case-sensitive against the three level names used by the radio
     * listener. For example, "school" in lowercase falls to the default branch and gets an empty
     * list.
     */
    private List<WonderCategories> getListByLevel(String level) {
        if(TextUtils.isEmpty(level)) {
            return new ArrayList<>();
        }
        switch (level) {
            case "School":
                return schoolsCategoryList;
            case "College":
                return collegeCategoryList;
            case "Competitive Exams":
                return testPrepCategoryList;
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Rebuilds the class list from the categories of the current level whose syllabus matches the
     * chosen board, and resets the subject spinner to its hint. Choosing "Show All" instead
     * empties and disables both lower spinners.
     */
    private void onBoardSelected(String boardSelected) {
        selectedSyllabus = boardSelected;
        if(selectedSyllabus.equalsIgnoreCase("Show All")) {
            selectedSubject = null;
            selectedClass = null;
            grade_ListNew.clear();
            subject_ListNew.clear();

            classSpinnerAdapter.notifyDataSetChanged();
            subjectSpinnerAdapter.notifyDataSetChanged();

            classSpinner.setEnabled(false);
            subjectSpinner.setEnabled(false);

        } else {
            selectedSubject = null;
            selectedClass = null;

            List<String> gradeCollect = new ArrayList<>();
            // Both lower selections have already been cleared at this point, but the class and
            // subject lists stay as they were.
            if (TextUtils.isEmpty(selectedLevel)) {
                // A level must be selected to filter the grades.
                return;
            }

            List<WonderCategories> filterList = getListByLevel(selectedLevel);
            for (WonderCategories category : filterList) {
                if (category.getSyllabus().equalsIgnoreCase(boardSelected)) {
                    gradeCollect.add(category.getGrade());
                }
            }

            grade_ListNew.clear();
            if (!gradeCollect.isEmpty()) {
                // The HashSet removes duplicates: three categories with grade "10" under the same
                // board give a single "10".
                grade_ListNew.addAll(new HashSet<>(gradeCollect));

                if (selectedLevel.equalsIgnoreCase("School")) {
                    // sort grades numerically if School selected.
                    sortClassList(grade_ListNew);
                } else {
                    // sort alphabetically if others are selected.
                    Collections.sort(grade_ListNew);
                }
                // "Show All" is added only when at least one grade matched. Otherwise the list
                // stays empty and gets the class hint further down.
                grade_ListNew.add(0, "Show All");
            }

            // When the chosen board is the preset one, the preset grade is selected by position.
            // The class spinner's listener then carries the cascade on into onClassSelected.
            if (Categories.inputGrade != null
                    && selectedSyllabus.equalsIgnoreCase(Categories.inputSyllabus)) {
                for (int i = 0; i < grade_ListNew.size(); i++) {
                    if (grade_ListNew.get(i).equalsIgnoreCase(Categories.inputGrade)) {
                        classSpinner.setSelection(i);
                    }
                }
            } else {
                if (!grade_ListNew.isEmpty()) {
                    classSpinnerAdapter.notifyDataSetChanged();
                    classSpinner.setSelection(0);
                } else {
                    // No grade matched, so the hint is the only entry. The size check below then
                    // keeps the class spinner disabled.
                    grade_ListNew.add(CLASS_HINT);
                }
            }

            subject_ListNew.clear();
            subject_ListNew.add(SUBJECT_HINT);
            if (dialogInterface != null) {
                selectedSubject = null;

                subjectSpinner.setEnabled(false);
                subjectSpinner.setFocusable(false);

                // More than one entry means "Show All" plus at least one real grade; a lone hint
                // does not enable the spinner.
                if (grade_ListNew.size() > 1) {
                    classSpinner.setEnabled(true);
                    classSpinner.setFocusable(true);
                }

                classSpinnerAdapter.notifyDataSetChanged();
                subjectSpinnerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects the subjects of categories at the current level whose board and grade both match,
     * case-insensitively. It then dedupes and sorts them alphabetically and puts "Show All" first.
     */
    private void onClassSelected(String classSelected) {
        selectedClass = classSelected;
        selectedSubject = null;

        List<String> subjectCollect = new ArrayList<>();
        List<WonderCategories> filterList = getListByLevel(selectedLevel);
        for (WonderCategories category: filterList) {
            if(category.getSyllabus().equalsIgnoreCase(selectedSyllabus) &&
                    category.getGrade().equalsIgnoreCase(classSelected)) {
                subjectCollect.add(category.getSubject());
            }
        }

        subject_ListNew.clear();
        if(!subjectCollect.isEmpty()) {
            subject_ListNew.addAll(new HashSet<>(subjectCollect));
            Collections.sort(subject_ListNew);
            subject_ListNew.add(0, "Show All");
        } else {
            if(subject_ListNew.isEmpty()) {
                subject_ListNew.add(SUBJECT_HINT);
            }
        }

        // Preselects the preset subject only when the chosen class equals the preset grade. The
        // subject listener then stores it in selectedSubject.
        if(Categories.inputSubject != null && selectedClass.equalsIgnoreCase(Categories.inputGrade)) {
            for (int i = 0; i < subject_ListNew.size(); i++) {
                if (subject_ListNew.get(i).equalsIgnoreCase(Categories.inputSubject)) {
                    subjectSpinner.setSelection(i);
                }
            }
        }
        if(dialogInterface != null) {
            subjectSpinnerAdapter.notifyDataSetChanged();
            if(subject_ListNew.size() > 1) {
                subjectSpinner.setEnabled(true);
                subjectSpinner.setFocusable(true);
            }
        }
    }

    /**
     * Fills the board list with the distinct, alphabetically sorted syllabi of the level, headed
     * by "Show All". All lower selections are cleared.
     */
    private void onLevelSelected(String levelSelected) {
        selectedLevel = levelSelected;
        selectedSubject = null;
        selectedClass = null;
        selectedSyllabus = null;

        List<String> syllabusCollect = new ArrayList<>();
        List<WonderCategories> filterList = getListByLevel(levelSelected);

        for (WonderCategories category: filterList) {
            syllabusCollect.add(category.getSyllabus());
        }

        syllabus_ListNew.clear();
        // For example, syllabi "B", "A", "B" become "Show All", "A", "B".
        syllabus_ListNew.addAll(new HashSet<>(syllabusCollect));
        Collections.sort(syllabus_ListNew);
        syllabus_ListNew.add(0,"Show All");

        if(syllabus_ListNew.isEmpty()) {
            boardSpinner.setEnabled(false);
            boardSpinner.setFocusable(false);
        } else {
            boardSpinner.setEnabled(true);
            boardSpinner.setFocusable(true);
        }

        if(dialogInterface != null) {
            // If this level is the preset one, the preset board is selected by position and its
            // listener runs onBoardSelected. Otherwise the board spinner goes back to its first
            // entry and the lower spinners are reset.
            if(Categories.inputSyllabus != null && selectedLevel.equalsIgnoreCase(Categories.inputLevel)) {
                for (int i = 0; i < syllabus_ListNew.size(); i++) {
                    if(syllabus_ListNew.get(i).equalsIgnoreCase(Categories.inputSyllabus)) {
                        boardSpinner.setSelection(i);
                    }
                }
            } else {
                boardSpinnerAdapter.notifyDataSetChanged();
                boardSpinner.setSelection(0);
                refreshValuesView();
            }
        }
    }

    /**
     * Puts the class and subject spinners back to their lone hints and clears both selections.
     * Views are changed only when the host callback is set.
     */
    private void refreshValuesView() {
        grade_ListNew.clear();
        subject_ListNew.clear();
        grade_ListNew.add(CLASS_HINT);
        subject_ListNew.add(SUBJECT_HINT);

        selectedClass = null;
        selectedSubject = null;

        if(dialogInterface != null) {
            classSpinnerAdapter.notifyDataSetChanged();
            subjectSpinnerAdapter.notifyDataSetChanged();

            classSpinner.setEnabled(false);
            classSpinner.setFocusable(false);
            subjectSpinner.setFocusable(false);
            subjectSpinner.setEnabled(false);
        }
    }

    /**
     * Puts every list back to its hint, unchecks the level, disables all spinners and nulls every
     * selection. As a result, getFilterResult afterwards returns a WonderCategories with all four
     * fields null.
     */
    private void resetFilters() {
        syllabus_ListNew.clear();
        grade_ListNew.clear();
        subject_ListNew.clear();
        syllabus_ListNew.add(BOARD_HINT);
        grade_ListNew.add(CLASS_HINT);
        subject_ListNew.add(SUBJECT_HINT);

        // clearCheck calls the radio listener with -1, which matches no branch, so no level is
        // loaded.
        filterRadioGroup.clearCheck();

        boardSpinnerAdapter.notifyDataSetChanged();
        classSpinnerAdapter.notifyDataSetChanged();
        subjectSpinnerAdapter.notifyDataSetChanged();
        boardSpinner.setEnabled(false);
        boardSpinner.setFocusable(false);
        classSpinner.setEnabled(false);
        classSpinner.setFocusable(false);
        subjectSpinner.setEnabled(false);
        subjectSpinner.setFocusable(false);

        selectedLevel = null;
        selectedSyllabus = null;
        selectedClass = null;
        selectedSubject = null;
        isResetFilter = false;
    }

    /**
     * Sorts grades as decimal numbers, so "10", "9", "11" become "9", "10", "11" instead of the
     * string order "10", "11", "9". A non-numeric grade raises NumberFormatException from
     * BigDecimal, which is logged, and the list is returned without rethrowing.
     */
    private List<String> sortClassList(List<String> list) {
        try {
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String first, String second) {
                    return new BigDecimal(first).compareTo(new BigDecimal(second));
                }
            });
            return list;
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "NumberFormatException", nfe);
            // If any of the elements cannot be parsed as a number, the list is returned anyway.
            return list;
        }
    }

    /**
     * Expects an object whose "results" array holds objects with "level", "syllabus", "grade" and
     * "subject" keys. optString gives an empty string for a missing key, so an entry without a
     * level is dropped in getListByLevel.
     */
    private void startFilling(JSONObject jsonObj) {
        jsonobject = jsonObj;

        if(jsonobject != null) {
            try {
                schoolsCategoryList = new ArrayList<>();
                collegeCategoryList = new ArrayList<>();
                testPrepCategoryList = new ArrayList<>();
                stringHashMap = new HashMap<>();
                // Any JSONException, whether the "results" key is missing or an element is not an
                // object, stops parsing. Entries already parsed stay in their lists.
                jsonarray = jsonobject.getJSONArray("results");
                for(int i=0; i<jsonarray.length(); i++) {
                    jsonobject = jsonarray.getJSONObject(i);
                    WonderCategories category = new WonderCategories();
                    category.setLevel(jsonobject.optString("level"));
                    category.setSyllabus(jsonobject.optString("syllabus"));
                    category.setGrade(jsonobject.optString("grade"));
                    category.setSubject(jsonobject.optString("subject"));

                    filterCategoryList(category);
                }
            } catch (JSONException jse) {
                Log.e(TAG, "JSONException", jse);
            }
        }

        // The display lists are created here even when jsonObj is null, so onCreateDialog can fill
        // them. The category lists are recreated only for non-null input, so a null input leaves
        // them as they were.
        syllabus_ListNew = new ArrayList<>();
        grade_ListNew = new ArrayList<>();
        subject_ListNew = new ArrayList<>();
    }

    /**
     * The host activity must implement this interface; onAttach casts its context to it.
     */
    public interface FilterDialogInterface {

        /**
         * Receives the chosen filter. A null field means that level is not filtered.
         */
        void onDialogInteraction(WonderCategories result);

        /**
         * Called with true by both buttons before the result is delivered.
         */
        void filterLoaderControl(boolean show);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement FilterDialogInterface makes this cast throw
        // ClassCastException.
        dialogInterface = (FilterDialogInterface) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the window, wires the spinners and buttons, and then applies the preset level.
        // That last step goes after every listener is set, so the preset cascade runs through
        // them.
        Dialog dialog = new Dialog(getActivity(), R.style.ThemeOverlay_AppCompat_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.filter_dialog_view);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog takes 90 percent of the screen width: for 1080 pixels that is 972.
        layoutParams.width = (int) (metrics.widthPixels * 0.9f);
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        boardSpinner = dialog.findViewById(R.id.boardSpinner);
        classSpinner = dialog.findViewById(R.id.classSpinner);
        subjectSpinner = dialog.findViewById(R.id.subjectSpinner);

        LinearLayout layoutParent = dialog.findViewById(R.id.spinnerParentLayout);
        // The listener removes itself on its first call, so it runs once. At that point it sets
        // all three dropdowns to the parent's measured width.
        layoutParent.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutParent.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        int dropdownWidth = layoutParent.getMeasuredWidth();
                        boardSpinner.setDropDownWidth(dropdownWidth);
                        classSpinner.setDropDownWidth(dropdownWidth);
                        subjectSpinner.setDropDownWidth(dropdownWidth);
                    }
                });

        boardSpinner.setDropDownWidth(layoutParent.getWidth());
        // Each list gets its hint before the adapters are built, so every spinner starts with one
        // placeholder entry.
        syllabus_ListNew.add(BOARD_HINT);
        grade_ListNew.add(CLASS_HINT);
        subject_ListNew.add(SUBJECT_HINT);

        boardSpinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, syllabus_ListNew);
        classSpinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, grade_ListNew);
        subjectSpinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, subject_ListNew);

        boardSpinner.setAdapter(boardSpinnerAdapter);
        classSpinner.setAdapter(classSpinnerAdapter);
        subjectSpinner.setAdapter(subjectSpinnerAdapter);

        boardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so the text read here is
                // the one the user picked.
                if(!syllabus_ListNew.get(position).equalsIgnoreCase(BOARD_HINT)) {
                    onBoardSelected(syllabus_ListNew.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(!grade_ListNew.get(i).equalsIgnoreCase(CLASS_HINT)) {
                    onClassSelected(grade_ListNew.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(!subject_ListNew.get(position).equalsIgnoreCase(SUBJECT_HINT)) {
                    selectedSubject = subject_ListNew.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        filterRadioGroup = dialog.findViewById(R.id.filterRadioGroup);

        Button resetFilterBtn = dialog.findViewById(R.id.resetFilterBtn);
        Button applyFilterBtn = dialog.findViewById(R.id.applyFilterBtn);

        resetFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInterface.filterLoaderControl(true);
                Toast.makeText(getActivity(), "Resetting fields...", Toast.LENGTH_LONG).show();

                isResetFilter = true;
                resetFilters();

                // Here the dialog is dismissed before the result is sent. Apply sends the result
                // first and dismisses afterwards.
                dismiss();
                dialogInterface.onDialogInteraction(getFilterResult());
            }
        });

        applyFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInterface.filterLoaderControl(true);
                dialogInterface.onDialogInteraction(getFilterResult());
                dismiss();
            }
        });

        // The College button is child 1 of the radio group. It is hidden when no category was
        // parsed with the "College" level.
        if(collegeCategoryList.isEmpty()) {
            filterRadioGroup.getChildAt(1).setVisibility(View.GONE);
        }

        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The level strings passed here must match the cases in getListByLevel exactly, or
                // the board list is built from an empty list.
                if (checkedId == R.id.schoolRadioBtn) {
                    if(!isResetFilter) onLevelSelected("School");
                } else if (checkedId == R.id.collegeRadioBtn) {
                    onLevelSelected("College");
                } else if (checkedId == R.id.testPrepRadioBtn) {
                    onLevelSelected("Competitive Exams");
                }
            }
        });

        // Child positions 0, 1 and 2 are taken to be the School, College and Competitive Exams
        // buttons. Checking one fires the listener above, which starts the preset cascade.
        if(Categories.inputLevel != null) {
            switch (Categories.inputLevel) {
                case "School":
                    RadioButton schoolRB = (RadioButton) filterRadioGroup.getChildAt(0);
                    schoolRB.setChecked(true);
                    break;
                case "College":
                    RadioButton collegeRB = (RadioButton) filterRadioGroup.getChildAt(1);
                    collegeRB.setChecked(true);
                    break;
                case "Competitive Exams":
                    RadioButton testPrepRB = (RadioButton) filterRadioGroup.getChildAt(2);
                    testPrepRB.setChecked(true);
                    break;
            }
        } else {
            // Without a preset level, every spinner stays disabled until the user checks a level.
            boardSpinner.setEnabled(false);
            classSpinner.setEnabled(false);
            subjectSpinner.setEnabled(false);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Must be called before the dialog is shown, because the lists that onCreateDialog fills and
     * reads stay empty until startFilling loads them. jsonObj must be
     * non-null, since it is logged via toString().
     */
    public void setupFilterData(JSONObject jsonObj) {
        startFilling(jsonObj);
        // Called on jsonObj after startFilling has used it, so a null argument throws
        // NullPointerException here.
        Log.d("DialogFragment", jsonObj.toString());
    }
}
