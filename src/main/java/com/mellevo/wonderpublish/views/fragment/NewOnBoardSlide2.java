/*
 * Reports the outcome of a storage-permission request to the host activity, which must implement
 * OnFragmentInteractionListener or attach throws. Only the ask-again button starts the system
 * request, and onRequestPermissionsResult sorts its answer. onResume checks the current grant each
 * time the page returns to the foreground, so a grant made anywhere else is still picked up.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mellevo.wonderpublish.R;

/**
 * Onboarding page that asks for storage access. A grant, now or earlier, goes on through
 * permissionGranted; a refusal that may not be asked again goes to permissionPermDenied; after a
 * plain refusal the page stays, so the user can ask again.
 */
public class NewOnBoardSlide2 extends Fragment {

    /**
     * Tags this fragment's request, so results arriving with any other code are ignored.
     */
    private static final int STORAGE_REQUEST_CODE = 2;
    private OnFragmentInteractionListener mListener;

    public NewOnBoardSlide2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here lets every later mListener call assume a host listener while the fragment
        // is attached.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_on_board_slide2, container, false);
        // Asks for WRITE_EXTERNAL_STORAGE alone, so grantResults[0] in the result handler is that
        // permission's answer.
        view.findViewById(R.id.ask_perm_again_btn).setOnClickListener(v ->
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the one after the system dialog closes. So
        // permissionGranted can fire again after onRequestPermissionsResult has already reported
        // the same grant.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            mListener.permissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != STORAGE_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mListener.permissionGranted();
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mListener.permissionPermDenied();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the host activity when the fragment leaves it.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void permissionGranted();
        void permissionPermDenied();
    }
}
