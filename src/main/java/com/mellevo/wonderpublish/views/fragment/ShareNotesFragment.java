/*
 * Shows a list of notes in a RecyclerView, with a loading indicator that spins until the host
 * supplies the note data through onNotesRequest. The host must implement
 * OnFragmentInteractionListener. Public entry points forward note taps and the share or delete
 * choices to the host through that listener. The share/delete choice is a borderless dialog that
 * opens and closes with a circular reveal centred on a given point. The fields set by init in
 * onCreateView (context, layout manager, list and indicator) are reused later by onNotesRequest
 * and the dialog, so the view must be created before either is used.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.ChapterNotesAdapter;

public class ShareNotesFragment extends Fragment {

    private static final String TAG = "ShareNotesFragment";
    private RecyclerView shareableNotesList;
    private AVLoadingIndicatorView shareableNotesIndicator;
    private Context mContext;
    private LinearLayoutManager mLayoutManager;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private boolean mParam2;
    /**
     * Set in onAttach and cleared in onDetach; every handler that uses it first re-resolves it
     * from getContext() when it is null.
     */
    private OnFragmentInteractionListener mListener;

    public ShareNotesFragment() {
        // Required empty public constructor
    }

    /**
     * Animates the dialog's layout with a circle centred at (xcenter, ycenter), relative to that
     * layout. The circle grows from radius 0 when showing and shrinks to 0 when hiding. On
     * releases older than Lollipop it does nothing, which is why callers dismiss the dialog
     * directly there.
     */
    private void circularReveal(View view, AlertDialog alert, boolean isShow, int xcenter, int ycenter) {
        final View sharedeletenoteslayout = view.findViewById(R.id.sharedeletenoteslayout);
        int width = sharedeletenoteslayout.getWidth();
        int height = sharedeletenoteslayout.getHeight();
        // The diagonal of the layout is the smallest radius that covers every corner, even from a
        // corner centre; a 300 by 400 layout gives hypot 500.
        int finalRadius = (int) Math.hypot(width, height);

        if (isShow) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(sharedeletenoteslayout, xcenter, ycenter, 0, finalRadius);
                // The layout is made visible only after the animator exists, so the reveal starts
                // from an empty circle rather than flashing the full view.
                sharedeletenoteslayout.setVisibility(View.VISIBLE);
                anim.setDuration(700);
                anim.start();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(sharedeletenoteslayout, xcenter, ycenter, finalRadius, 0);
                // Dismissal waits for the end of the shrink animation; dismissing earlier would
                // remove the dialog before the closing circle could be seen.
                anim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        sharedeletenoteslayout.setVisibility(View.GONE);
                        alert.dismiss();
                    }
                });
                anim.start();
            }

        }
    }

    /**
     * Binds the list and indicator and builds the layout manager, which onNotesRequest attaches
     * later. mContext is taken from the activity here, so it is only valid once the view has been
     * created.
     */
    private void init(View view){
        mContext = getActivity();
        shareableNotesIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.shareableloadingindicator);
        // The indicator stays visible until onNotesRequest hides it after the adapter is set.
        shareableNotesIndicator.smoothToShow();
        shareableNotesList = (RecyclerView) view.findViewById(R.id.shareablenoteslist);
        mLayoutManager = new LinearLayoutManager(mContext);
        shareableNotesList.setHasFixedSize(true);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShareNotesFragment.
     */
    public static ShareNotesFragment newInstance(String param1, boolean param2) {
        // Values go through the arguments Bundle rather than fields, so onCreate can read them
        // back when the framework recreates the fragment.
        ShareNotesFragment fragment = new ShareNotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds and shows the share/delete dialog, using (x, y) as the centre of both the opening and
     * the closing reveal.
     */
    private void showShareDeleteDialog(int x,int y) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Inflated with a null root because the dialog, not this fragment, becomes the layout's
        // parent through setView.
        View shareDeleteDialogLayout = getLayoutInflater().inflate(R.layout.share_delete_notes_layout, null);
        builder.setView(shareDeleteDialogLayout);
        TextView shareNotes = (TextView) shareDeleteDialogLayout.findViewById(R.id.sharenotes);
        TextView deleteNotes = (TextView) shareDeleteDialogLayout.findViewById(R.id.deletenotes);
        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);
        // A transparent window background means only the circularly revealed layout is visible,
        // not a rectangular dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = shareDeleteDialogLayout;
        // Final copies let the click, show and key lambdas below capture the centre point.
        final int shareDeleteDialogX=x;
        final int shareDeleteDialogY=y;
        shareNotes.setOnClickListener(v->{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularReveal(view, alert, false, shareDeleteDialogX,shareDeleteDialogY);
            }else {
                alert.dismiss();
            }
            // mListener is null after onDetach. In that case it is looked up again from the
            // current context, and a RuntimeException is thrown if that context is not a listener.
            if (mListener == null) {
                Context context = getContext();
                if (context instanceof OnFragmentInteractionListener) {
                    mListener = (OnFragmentInteractionListener) context;
                } else {
                    throw new RuntimeException(context
                            + " must implement OnFragmentInteractionListener");
                }
            }
            // Called right after the closing animation starts, so the host reacts while the dialog
            // is still shrinking.
            mListener.startSharingNotes();
        });
        deleteNotes.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                 circularReveal(view, alert, false, shareDeleteDialogX,shareDeleteDialogY);
            }else {
                alert.dismiss();
            }
            if (mListener == null) {
                Context context = getContext();
                if (context instanceof OnFragmentInteractionListener) {
                    mListener = (OnFragmentInteractionListener) context;
                } else {
                    throw new RuntimeException(context
                            + " must implement OnFragmentInteractionListener");
                }
            }
            mListener.deleteNotes();
        });



        // The opening reveal runs only once the dialog is actually shown; on pre-Lollipop releases
        // the dialog just appears.
        alert.setOnShowListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circularReveal(view, alert, true,shareDeleteDialogX,shareDeleteDialogY);
            }
        });
        //Handling back button pressed on the share/delete dialog to animate circular closing
        alert.setOnKeyListener((dialog, keyCode, event)-> {

            // Reacting only to ACTION_UP keeps one back press from starting the closing animation
            // twice, once on press and once on release.
            if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                     circularReveal(view, alert, false, shareDeleteDialogX,shareDeleteDialogY);
                } else {
                    alert.dismiss();
                }

            }


            // Returning true for every key consumes them all, so back never triggers the dialog's
            // default dismissal and only the animated close above runs.
            return true;
        });
        alert.show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails fast when the host cannot receive the fragment's callbacks.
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
        // Arguments are absent when the fragment was built with the empty constructor instead of
        // newInstance; the fields then keep their defaults.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getBoolean(ARG_PARAM2,false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View view = inflater.inflate(R.layout.shareable_notes_layout, container, false);
       init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids calling into a detached activity; later handlers look the
        // listener up again.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void startContentReader(int position, String from);
        void onFragmentInteraction(Uri uri);
        void deleteNotes();
        void getContentList();
        void startSharingNotes();
    }

    /**
     * Fills the list with the given note arrays and passes this fragment to the adapter. Because
     * it uses the layout manager and context made in init, it must run after onCreateView. It then
     * hides the loading indicator.
     */
    public void onNotesRequest(String[] notesTitlesIds,String[] noteTitles,String[] notesContent,String from){

        shareableNotesList.setLayoutManager(mLayoutManager);
        ChapterNotesAdapter contentListAdapter = new ChapterNotesAdapter(mContext, notesTitlesIds,noteTitles,notesContent,
                this);
        shareableNotesList.setAdapter(contentListAdapter);
        shareableNotesIndicator.smoothToHide();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    /**
     * Forwards the chosen position to the host's reader, tagged with "shareable" as its source.
     * The listener is re-resolved first if the fragment was detached.
     */
    public void startNotesReader(int position){
        if (mListener == null) {
            Context context = getContext();
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(getContext().toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
        mListener.startContentReader(position, "shareable");
    }

    /**
     * Public entry point for opening the share/delete dialog centred at (x, y).
     */
    public void startShareDeleteDialog(int x,int y){
        showShareDeleteDialog(x,y);
    }

}
