package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderLabels;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.TestGenMCQTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TestGenMCQTypeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TestGenMCQTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TestGenMCQTypeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "TestGenMCQTypeFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * These static fields outlive this fragment and are shared by all instances. selectedChaps is
     * set by onTestGenertorResponse and sent with every level request.
     */
    public static String selectedType;
    public static String numQuesTest;
    public static List selectedChaps;

    private RecyclerView mcqRecyclerView;
    private ImageView testgenMCQback;
    public static TextView testgenMCQnext;

    private static AVLoadingIndicatorView testGenTypeLoader;
    private static List<WonderLabels> mcqTypeList;
    private StickyHeaderLayoutManager mLayoutManager;
    TestGenMCQTypeAdapter chapterAdapter;

    /**
     * The listener is static, so attaching a second instance replaces it for everyone, and any
     * detach clears it.
     */
    private static OnFragmentInteractionListener mListener;

    public TestGenMCQTypeFragment() {
        // Required empty public constructor
    }

    private void init(View view) {

        mcqRecyclerView = (RecyclerView) view.findViewById(R.id.testgenMCQlist);
        testgenMCQback = (ImageView) view.findViewById(R.id.testgenMCQback);
        testgenMCQnext = (TextView) view.findViewById(R.id.testgenMCQnext);
        testGenTypeLoader = (AVLoadingIndicatorView) view.findViewById(R.id.testgenMCQloader);
        mLayoutManager = new StickyHeaderLayoutManager();
        mcqRecyclerView.setLayoutManager(mLayoutManager);
        // The loader stays visible until the type list arrives through onTestGenQuizTypeResponse.
        testGenTypeLoader.show();
        chapterAdapter = new TestGenMCQTypeAdapter(getContext());

        testgenMCQback.setOnClickListener(this);
        testgenMCQnext.setOnClickListener(this);

    }

    private void loadMCQType(List<WonderLabels> mcqlist) {
        // mcqTypeList ends up referring to the caller's list itself; loadMCQLevel copies it before
        // adding levels.
        mcqTypeList = new ArrayList<>();
        mcqTypeList = mcqlist;
        chapterAdapter.setData(mcqlist, "type");
        mcqRecyclerView.setAdapter(chapterAdapter);
        testGenTypeLoader.smoothToHide();

    }

    /**
     * Shows the levels after a copy of the type list instead of replacing it, so types and levels
     * display together. mcqTypeList must already be set by loadMCQType, otherwise this throws.
     */
    public void loadMCQLevel(List<WonderLabels> levels){

        List<WonderLabels> shownList = new ArrayList<>(mcqTypeList);
        for(WonderLabels label: levels){
            shownList.add(label);
        }

        chapterAdapter.setData(shownList,"level");
        chapterAdapter.notifyDataSetChanged();
        testGenTypeLoader.smoothToHide();

    }

    public static void hideMCQLevel(){



    }

    /**
     * Requires a created view and an attached listener, since both the loader and mListener are
     * static and may be null. The chosen type is remembered in selectedType before the request is
     * sent.
     */
    public static void getMCQLevel(String boardType) {
        testGenTypeLoader.smoothToShow();
        selectedType = boardType;
        mListener.onTestGenQuesLevelRequest(selectedChaps,boardType);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TestGenMCQTypeFragment.
     */
    public static TestGenMCQTypeFragment newInstance(String param1, String param2) {
        TestGenMCQTypeFragment fragment = new TestGenMCQTypeFragment();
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
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.testgenMCQback:
                mListener.onBottomSheetBack();
                break;

            case R.id.testgenMCQnext:
                // Passes null as the list. The host is expected to read its selections from the
                // static fields instead.
                mListener.onBottomSheetNext(null,"testgentypes");
                break;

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
        View view = inflater.inflate(R.layout.test_gen_mcq_type_fragment, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (testgenMCQnext == getView().findViewById(R.id.testgenMCQnext)) {
            testgenMCQnext = null;
            testGenTypeLoader = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onTestGenQuizTypeResponse(List<WonderLabels> list, String type){
        // Only the exact tag "type", ignoring case, replaces the list. Any other tag is treated as
        // levels and appended. A null type throws.
        if (type.equalsIgnoreCase("type")) {
            loadMCQType(list);
        }else {
            loadMCQLevel(list);
        }
    }

    /**
     * Keeps the chapters chosen in the earlier step for later level requests. The loader is shown
     * here without being hidden.
     */
    public void onTestGenertorResponse(List list){
        testGenTypeLoader.show();
        selectedChaps=list;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onTestGenFragmentInteraction(Uri uri);
        void onTestGenQuesTypeRequest(List list);
        void onTestGenQuesLevelRequest(List list, String boardType);
        void onBottomSheetNext(List list, String tag);
        void onBottomSheetBack();
    }

}
