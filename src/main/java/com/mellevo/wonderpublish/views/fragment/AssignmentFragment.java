/*
 * Fragment that lists assignments or shows an empty or login prompt. The host activity must
 * implement OnFragmentInteractionListener. onAttach stores the host, onCreateView inflates the
 * layout and looks up the views, and the host then delivers data through onRequestResponse. That
 * method picks one of three states from the stored access token and the array: a list built by
 * AssignmentAdapter, an empty-state message linking to support email, or a login message that asks
 * the host to open a login sheet. A static flag read in onResume asks the host to reload after a
 * submission.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.AssignmentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 */
public class AssignmentFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private RecyclerView assignmentRecyclerView;
    /**
     * Static, so it is shared by every instance; onResume resets it to false after asking the host
     * to refresh.
     */
    public static boolean isAssignmentSubmitted;
    private JSONArray assignmentArray;
    private LinearLayout noAssignmentLayout;
    private AVLoadingIndicatorView assignmentLoader;
    private TextView loginMsgTxt;
    private TextView emptyStateTxt;


    public AssignmentFragment() {
        // Required empty public constructor
    }
    /**
     * Must run before onRequestResponse, which uses every view found here.
     */
    private void init(View view){

        assignmentRecyclerView = (RecyclerView)view.findViewById(R.id.assignmentRecyclerView);
        assignmentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noAssignmentLayout = (LinearLayout)view.findViewById(R.id.noAssignmentLayout);
        assignmentLoader = (AVLoadingIndicatorView)view.findViewById(R.id.assignmentLoader);
        loginMsgTxt = (TextView)view.findViewById(R.id.loginMsgTxt);
        loginMsgTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the login text hands off to the host's login bottom sheet.
                mListener.libraryLoginBottomSheet();
            }
        });
        emptyStateTxt = (TextView)view.findViewById(R.id.emptyStateTxt);
    }

    public static AssignmentFragment newInstance(String param1, String param2) {
        AssignmentFragment fragment = new AssignmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects assignmentArray to be set; replaces any previous adapter with one built from it and
     * hides the loader.
     */
    private void setupAssignmentListView(){
        assignmentRecyclerView.setVisibility(View.VISIBLE);
        noAssignmentLayout.setVisibility(View.GONE);
        AssignmentAdapter assignmentAdapter = new AssignmentAdapter( assignmentArray, getActivity(),this);
        assignmentRecyclerView.setAdapter(assignmentAdapter);
        assignmentLoader.hide();
    }


    public void getRank(int position){
        try {
            // Only reads the entry; an out-of-range position raises JSONException, which is
            // logged.
            assignmentArray.getJSONObject(position);
        }catch(JSONException e){
            Log.e("AssignmentFrag", e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with RuntimeException when the host does not implement the callbacks.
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
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assignment, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onRequestResponse do nothing after detach.
        mListener = null;
    }

    public void onRequestResponse(JSONArray response){
        if (mListener != null) {
            // A stored access token of "nil", in any letter case, takes the login-prompt branch.
            if (!WonderPrefs.getInstance(getActivity()).getAccessToken().equalsIgnoreCase("nil")) {
                emptyStateTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a chooser for a mailto intent addressed to the support email
                        // string resource.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",getResources().getString(R.string.support_email), null));
                        startActivity(Intent.createChooser(emailIntent,getString(R.string.send_email_assignment)));
                    }
                });
                // Null and empty arrays both show the empty state; isDataLoaded(true) is reported
                // only when there is at least one assignment.
                if (response != null && response.length() > 0) {
                    assignmentArray = response;
                    setupAssignmentListView();
                    mListener.isDataLoaded(true);
                } else {
                    assignmentRecyclerView.setVisibility(View.GONE);
                    noAssignmentLayout.setVisibility(View.VISIBLE);
                    loginMsgTxt.setVisibility(View.GONE);
                    emptyStateTxt.setVisibility(View.VISIBLE);
                    assignmentLoader.hide();
                }
            }else{
                assignmentLoader.hide();
                assignmentRecyclerView.setVisibility(View.GONE);
                noAssignmentLayout.setVisibility(View.VISIBLE);
                loginMsgTxt.setVisibility(View.VISIBLE);
                emptyStateTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs each time the fragment resumes; a refresh happens only if some code set the flag to
     * true before then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAssignmentSubmitted){
            mListener.refreshAssignments();
            isAssignmentSubmitted = false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void libraryLoginBottomSheet();
        void refreshAssignments();
        void isDataLoaded(boolean isLoaded);
    }
}
