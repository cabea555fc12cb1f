/*
 * Shows the values of one filter field as a single-choice list and reports the picked row to an
 * OnFragmentInteractionListener set through setListener. onCreateView builds the list, its
 * ArrayAdapter and the back and clear handlers. setFilterList can only run after that, because it
 * replaces the shown values, restores the checked row and sets the heading. A tapped row is
 * reported with false after a short delay, and Clear reports position 0 with true.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionFragment extends Fragment {

    private static final String TAG = "FilterOptionFragment";

    private OnFragmentInteractionListener mListener;

    private ListView optionsListView;
    private TextView filterFieldTxt;

    private View rootView;
    private FrameLayout backImgLayout, clearTxtLayout;
    private ArrayAdapter adapter;

    private String fieldString;
    private List<String> filterDataList;

    public FilterOptionFragment() {
        // Required empty public constructor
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
        rootView = inflater.inflate(R.layout.fragment_filter_option, container, false);

        optionsListView = rootView.findViewById(R.id.optionsListView);
        // Single-choice mode makes the list track one checked row, which the clear handlers read
        // back through getCheckedItemPosition.
        optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        optionsListView.clearChoices();
        optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int finalPosition = position;

                // Reporting the choice 250 ms late lets the radio check be drawn before the
                // listener reacts. If the fragment detaches before the delay ends, mListener is
                // null when this runs and the choice is not reported.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onOptionSelected(finalPosition, false);
                        }
                    }
                },250);
            }
        });

        filterDataList = new ArrayList<>();

        backImgLayout = rootView.findViewById(R.id.backImgLayout);
        clearTxtLayout = rootView.findViewById(R.id.clearTxtLayout);
        // ArrayAdapter reads filterDataList directly, so setFilterList changes that list in place
        // and notifies the adapter instead of building a new one.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, filterDataList);
        optionsListView.setAdapter(adapter);

        filterFieldTxt = rootView.findViewById(R.id.filterFieldTxt);

        backImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFilterBackPressed();
            }
        });

        clearTxtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks the current row, then reports position 0 with true so the listener can
                // tell a clear from a tapped row, which reports false.
                optionsListView.setItemChecked(optionsListView.getCheckedItemPosition(), false);
                mListener.onOptionSelected(0,true);
            }
        });

        return rootView;
    }

    /**
     * The null check allows a call before onCreateView has created the list.
     */
    public void clearChecked() {
        if (optionsListView != null) {
            optionsListView.setItemChecked(optionsListView.getCheckedItemPosition(), false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Needs onCreateView to have run, since adapter, optionsListView and filterFieldTxt are only
     * assigned there.
     */
    public void setFilterList(String fieldString, List<String> list, String selectedPos) {
        if (filterDataList == null) {
            filterDataList = new ArrayList<>();
        }

        filterDataList.clear();
        filterDataList.addAll(list);
        adapter.notifyDataSetChanged();

        // selectedPos is a row index given as text: "2" checks row 2, while "" or "-1" fail the
        // digit test and clear the check instead.
        if (!selectedPos.isEmpty() && TextUtils.isDigitsOnly(selectedPos)) {
            optionsListView.setItemChecked(Integer.parseInt(selectedPos), true);
        } else {
            clearChecked();
        }

        // fieldString is the field's name, so "Subject" gives the heading "Select Subject".
        filterFieldTxt.setText("Select " + fieldString);
        this.fieldString = fieldString;
    }

    public interface OnFragmentInteractionListener {
        void onOptionSelected(int position, boolean notAllItemClear);
        void onFilterBackPressed();
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }
}
