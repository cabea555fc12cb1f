/*
 * Lists the filter fields from the show_filter_fields string array in a RecyclerView and forwards
 * close, clear, apply and field taps to an OnFragmentInteractionListener. init, run from
 * onCreateView, builds two lists parallel to the fields, enabledOptions and selectedStrList, and
 * hands them to FilterOptionViewAdapter. clearFields and enableNextFields then rewrite those lists
 * and call notifyDataSetChanged. Fields unlock in order: at first only the first field is enabled,
 * and a value chosen for one field enables the next. setListener must supply the listener before
 * any tap arrives, since onAttach only checks the host type.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.FilterOptionViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterMainFragment extends Fragment implements FilterOptionViewAdapter.OnOptionItemSelected {

    private static final String TAG = "FilterMainFragment";

    private OnFragmentInteractionListener mListener;

    private RadioGroup radioGroup;

    private FrameLayout filterApply;

    private FilterOptionViewAdapter optionsAdapter;

    /**
     * Field names, where a name's index is its adapter row and its slot in enabledOptions and
     * selectedStrList.
     */
    private final List<String> optionList = new ArrayList<>();

    /**
     * One flag per field, true where the row can be tapped; cleared and refilled in place, so the
     * object handed to the adapter's constructor is the one updated.
     */
    private List<Boolean> enabledOptions;

    /**
     * Chosen value per field, with "" meaning nothing chosen yet; kept the same length as
     * optionList.
     */
    private List<String> selectedStrList;

    public FilterMainFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        optionList.clear();
        optionList.addAll(Arrays.asList(getResources().getStringArray(R.array.show_filter_fields)));
        FrameLayout closeImgLayout = view.findViewById(R.id.closeImgLayout);
        FrameLayout clearTxtLayout = view.findViewById(R.id.clearTxtLayout);
        RecyclerView optionsRecyclerView = view.findViewById(R.id.filterOptionsRecyclerView);
        filterApply = view.findViewById(R.id.filterApply);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        selectedStrList = new ArrayList<>();
        enabledOptions = new ArrayList<>();

        // With three fields this gives enabled [true, false, false] and selections ["", "", ""],
        // so only the first field can be picked at start.
        for (int i=0; i < optionList.size(); i++) {
            selectedStrList.add("");
            enabledOptions.add(i == 0);
        }

        optionsAdapter = new FilterOptionViewAdapter(getActivity(), optionList, selectedStrList, this, enabledOptions);
        optionsRecyclerView.setAdapter(optionsAdapter);

        closeImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickClose();
            }
        });

        clearTxtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickClear();
            }
        });

        filterApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickApply();
            }
        });

        String filterJson = getArguments().getString("filterJson");
        parseFilterJson(filterJson);
    }

    private void parseFilterJson(String filterJson) {
        try {
            JSONObject jsonObject = new JSONObject(filterJson);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns to the starting state, with only the first field enabled, every selection emptied
     * and Apply hidden; needs init to have run, since filterApply and optionsAdapter are set
     * there.
     */
    public void clearFields() {
        if (enabledOptions != null) enabledOptions.clear();

        filterApply.setVisibility(View.GONE);

        for (int i=0; i<optionsAdapter.getItemCount(); i++) {
            if (i == 0) {
                enabledOptions.add(true);
            } else {
                enabledOptions.add(false);
            }

            selectedStrList.set(i, "");
        }

        optionsAdapter.notifyDataSetChanged();
    }

    public void clearLevelSelection() {
        radioGroup.clearCheck();
    }

    /**
     * Records a value chosen for a field and unlocks the field after it. A non-empty option that
     * is not in optionList returns with nothing changed, and an empty option counts as position 0.
     */
    public void enableNextFields(String option, String selectedValue, int selectedPos) {
        if (!option.isEmpty() && !optionList.contains(option)) return;
        
        int optPosition = 0;
        
        if (enabledOptions != null) enabledOptions.clear();

        if (!option.isEmpty()) optPosition = optionList.indexOf(option);

        // Apply shows once a field past the first has a value: an option at index 1 shows it,
        // while index 0 or an empty option hides it.
        if (optPosition > 0) {
            filterApply.setVisibility(View.VISIBLE);
        } else {
            filterApply.setVisibility(View.GONE);
        }

        for (int i=0; i<optionsAdapter.getItemCount(); i++) {
            // Enables every field up to one past the chosen one, so an option at index 1 enables
            // rows 0, 1 and 2 and disables the rest.
            if ((optPosition+1) >= i) {
                enabledOptions.add(true);
            } else {
                enabledOptions.add(false);
            }

            // Empties the choices after selectedPos, because they may depend on the value that
            // just changed; a selectedPos of -1 empties them all.
            if (i > selectedPos) {
                selectedStrList.set(i,"");
            }
        }

        // Removing and then adding at the same index replaces the entry and keeps the list length;
        // a negative selectedPos stores nothing.
        if (selectedPos >= 0) {
            selectedStrList.remove(selectedPos);
            selectedStrList.add(selectedPos, selectedValue);
        }

        optionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_main, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onOptionSelected(int position) {
        mListener.onFilterOptionClick(position, optionList.get(position));
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFragmentInteractionListener {
        void onFilterOptionClick(int position, String optionString);
        void onClickClose();
        void onClickClear();
        void onClickApply();
        void onLevelSelected(int level);
        void onBoardSelected(String boardId);
        void onSubjectSelected(String subId);
        void onClassSelected(String classString);
    }

    public void setPreSelectedLevel(int level) {
        radioGroup.check(radioGroup.getChildAt(level).getId());
    }
}
