/*
 * Shows a list of books in a bottom sheet for test generation and tracks which ones the user
 * picks. When the view is created it shows a loader and asks the host activity for books through
 * onBooksListRequest. The host answers through onTestGenertorResponse, which fills the list and
 * hides the loader. Taps reach the fragment through the nested touch listener, which updates
 * selectedBooks according to the mode string given as the first factory argument. Next stores the
 * chosen IDs in WonderSession and hands the selection to the host, and the back arrow asks the
 * host to close the sheet.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderSession;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.adapters.TestGenBooksAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TestGenBooksFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TestGenBooksFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TestGenBooksFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Selection mode: "single chapter" and "multiple chapters", matched in any case, use the row's
     * radio button, and any other value uses its checkbox.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; init calls it, which works because
     * onAttach runs before onCreateView.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView testBooksRecyclerView;
    /**
     * Created in init but attached to the RecyclerView only when the book list arrives in
     * loadBookList.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    private ImageView testGenClose;
    private TextView testGenNext;
    private AVLoadingIndicatorView testGenBooksLoader;

    /**
     * Books currently shown; tap positions index into this list, so it must match the list the
     * adapter was built with.
     */
    private List<WonderBook> booksData;
    /**
     * Books picked so far, in tap order; a fresh empty list is made for each new view.
     */
    private List<WonderBook> selectedBooks;

    public TestGenBooksFragment() {
        // Required empty public constructor
    }

    private void init(View view){

        testBooksRecyclerView=(RecyclerView)view.findViewById(R.id.testgenbooklist);
        mLayoutManager = new LinearLayoutManager(getActivity());
        testBooksRecyclerView.setHasFixedSize(true);

        testGenClose=view.findViewById(R.id.testgenbooksback);
        testGenNext=view.findViewById(R.id.testgenbooksnext);
        testGenBooksLoader=view.findViewById(R.id.testgenbooksloader);
        testGenBooksLoader.smoothToShow();
        selectedBooks = new ArrayList<>();
        testBooksRecyclerView.addOnItemTouchListener(new TestGenBooksRecyclerItemClickListener(getActivity(), new TestGenBooksRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                CheckBox chapcb = view.findViewById(R.id.bookselectcheckbox);
                RadioButton chapradiob = view.findViewById(R.id.bookselectradiobutton);
                TextView chaptextview = view.findViewById(R.id.booknametext);

                // Each branch reads the control's checked state before flipping it at its end, so
                // tapping an unchecked row selects its book and tapping a checked row deselects
                // it. Next takes the action-bar text color while anything is selected and returns
                // to the plain text color once the selection is empty.
                if (mParam1.equalsIgnoreCase("single chapter")) {
                    if (!chapradiob.isChecked()) {
                        // Single mode: the new pick replaces any earlier one, so tapping row 2 and
                        // then row 5 leaves only book 5.
                        selectedBooks.clear();
                        selectedBooks.add(booksData.get(position));
                        testGenNext.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }else {
                        selectedBooks.remove(booksData.get(position));
                        if(selectedBooks.size()==0)
                            testGenNext.setTextColor(getResources().getColor(R.color.text));
                    }
                    chapradiob.setChecked(!chapradiob.isChecked());
                }else if (mParam1.equalsIgnoreCase("multiple chapters")) {
                    if (!chapradiob.isChecked()) {
                        // Multiple mode keeps earlier picks, so tapping rows 2 and 5 leaves both,
                        // in that order.
                        selectedBooks.add(booksData.get(position));
                        testGenNext.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }else {
                        selectedBooks.remove(booksData.get(position));
                        if(selectedBooks.size()==0)
                            testGenNext.setTextColor(getResources().getColor(R.color.text));
                    }
                    chapradiob.setChecked(!chapradiob.isChecked());
                } else {
                    if (!chapcb.isChecked()) {
                        // Checkbox mode also switches the name to the medium font and records the
                        // position in the adapter's static selectedItems.
                        chaptextview.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rubik-Medium.ttf"));
                        selectedBooks.add(booksData.get(position));
                        TestGenBooksAdapter.selectedItems.add(position);
                        testGenNext.setTextColor(getResources().getColor(R.color.colorActionBarText));
                    }else {
                        chaptextview.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Rubik-Regular.ttf"));
                        selectedBooks.remove(booksData.get(position));
                        // Boxed so that remove looks up the position value rather than treating it
                        // as an index.
                        TestGenBooksAdapter.selectedItems.remove(Integer.valueOf(position));
                        if(selectedBooks.size()==0)
                            testGenNext.setTextColor(getResources().getColor(R.color.text));
                    }
                    chapcb.setChecked(!chapcb.isChecked());
                }
            }
        }));

        testGenClose.setOnClickListener(this);
        testGenNext.setOnClickListener(this);
        // Comes last because loadBookList, reached through the host's answer, needs the views and
        // layout manager set up above.
        mListener.onBooksListRequest();

    }

    /**
     * Stores the list, then attaches the layout manager and a new adapter built with the same mode
     * string, and finally hides the loader.
     */
    private void loadBookList(List bookList){
        booksData=bookList;
        testBooksRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TestGenBooksAdapter(getContext(),bookList,mParam1);
        testBooksRecyclerView.setAdapter(mAdapter);
        testGenBooksLoader.smoothToHide();

    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TestGenBooksFragment.
     */
    public static TestGenBooksFragment newInstance(String param1, String param2) {
        // The arguments go in a Bundle so that onCreate can read them back; param1 becomes the
        // selection mode.
        TestGenBooksFragment fragment = new TestGenBooksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time, not at the first
        // callback.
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

            case R.id.testgenbooksback:
                mListener.onBottomSheetClose();
                break;

            // Collects the IDs of the selected books, in tap order, and stores them through
            // WonderSession.setSelectedBooks before handing the books to the host. An empty
            // selection still proceeds, with an empty list.
            case R.id.testgenbooksnext:
                // The loader is shown and hidden within one call, since collecting the IDs runs
                // synchronously.
                testGenBooksLoader.smoothToShow();
                List<String> list = new ArrayList<>();
                for(int i=0;i<selectedBooks.size();i++){
                    list.add(selectedBooks.get(i).getID());
                }
                WonderSession.setSelectedBooks(list);
                testGenBooksLoader.smoothToHide();
                // The host receives the selectedBooks list itself, tagged "testgenbooks".
                mListener.onBottomSheetNext(selectedBooks,"testgenbooks");
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.test_generator_books, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Book lists arriving after detach are then dropped by the check in
        // onTestGenertorResponse.
        mListener = null;
    }

    public void onTestGenertorResponse(List bookList){

        // A null list, or one that arrives after detach, is ignored, and the loader keeps showing.
        if(bookList!=null && mListener!=null){
            loadBookList(bookList);
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onChildFragmentInteraction(Uri uri);

        /**
         * Called at the end of init; the host is expected to reply through onTestGenertorResponse.
         */
        void onBooksListRequest();

        void onBottomSheetNext(List chapters, String tag);

        void onBottomSheetClose();
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls with the tapped child view and
     * its adapter position.
     */
    public static class TestGenBooksRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        GestureDetector mGestureDetector;
        private final TestGenBooksRecyclerItemClickListener.OnItemClickListener mRecyclerViewListener;

        TestGenBooksRecyclerItemClickListener(Context context, TestGenBooksRecyclerItemClickListener.OnItemClickListener recyclerViewListener) {
            mRecyclerViewListener = recyclerViewListener;
            // Because onSingleTapUp returns true, the detector reports true for the lifting event
            // of a simple tap, so drags and flings do not select rows.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Runs for every touch. A tap on empty space finds no child and is ignored, and
            // returning false leaves scrolling and child clicks to RecyclerView.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mRecyclerViewListener != null && mGestureDetector.onTouchEvent(e)) {
                mRecyclerViewListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

    }
}
