/*
 * Shows the books the host supplies in a two-column grid, lets the user tick up to five, then
 * saves the chosen book IDs to WonderSession and hands the chosen books to the host. onAttach
 * takes the required host listener and an optional ExtraInfoListener. onCreateView binds views and
 * runs init, which asks the host for the book list. The host's reply comes back through
 * onTestGenertorResponse. In "single book" mode it can pick the current book and press Next at
 * once; otherwise it fills the grid. Taps on grid items keep selectedBooks and the adapter's
 * static selectedItems in step.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderSession;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.CustomViews.LoadingButtonController;
import com.mellevo.wonderpublish.utils.SnackbarHelper;
import com.mellevo.wonderpublish.views.adapters.TestGenBooksAdapter;

import java.util.ArrayList;
import java.util.List;

public class WSTestGenBooksFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Mode string read from the arguments; "single book" turns on auto-selection in
     * onTestGenertorResponse, and the value is also passed to TestGenBooksAdapter.
     */
    private String mParam1;


    private LoadingButtonController loaderButton;

    /**
     * Sent with onBottomSheetNext so the host can tell which step produced the selection.
     */
    public static final String SCREEN_TEST_GEN_BOOKS = "testGenBooks";

    private OnFragmentInteractionListener mListener;
    RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager  mLayoutManager;
    private RecyclerView testBooksRecyclerView;
    private ImageView testGenClose, testGenNext;
    private AVLoadingIndicatorView testGenBooksLoader;
    @BindView(R.id.lnBookCount)
    LinearLayout lnBookCount;
    @BindView(R.id.tvBooksCount)
    WSTextView tvSelBooksCount;
    @BindView(R.id.tvSelectMsg)
    WSTextView tvSelectMsg;
    @BindView(R.id.tvMaxBooks)
    WSTextView tvMaxBooks;

    /**
     * Chosen books in tap order; TestGenBooksAdapter.selectedItems holds their grid positions, and
     * the tap handler updates both together.
     */
    private List<WonderBook> selectedBooks;
    /**
     * Set in loadBookList; the tap handler indexes it by adapter position, so it must be the same
     * list the adapter shows.
     */
    private List<WonderBook> booksData;

    @BindView(R.id.proceedBtnLayout)
    FrameLayout proceedBtnLayout;

    //Extra Book Info from parent activity
    private ExtraInfoListener mExtraInfoListener;

    public WSTestGenBooksFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        testBooksRecyclerView = view.findViewById(R.id.testgenbooklist);
        // The manager is only attached to the RecyclerView in loadBookList, once data exists.
        mLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        testBooksRecyclerView.setHasFixedSize(true);
        testGenClose = view.findViewById(R.id.testgenbooksback);
        testGenNext = view.findViewById(R.id.testgenbooksnext);
        testGenBooksLoader = view.findViewById(R.id.testgenbooksloader);

        loaderButton = new LoadingButtonController(view.findViewById(R.id.btnNext), view.findViewById(R.id.pbContent));

        // The count row and proceed button stay hidden, with the spinner showing, until
        // loadBookList reveals them.
        lnBookCount.setVisibility(View.GONE);
        proceedBtnLayout.setVisibility(View.GONE);
        testGenBooksLoader.smoothToShow();
        // Created before the list is requested, because both the tap handler and the single-book
        // path in onTestGenertorResponse add to it.
        selectedBooks = new ArrayList<>();
        testBooksRecyclerView.addOnItemTouchListener(new TestGenBooksRecyclerItemClickListener(getActivity(), (view1, position) -> {

            // Set only when the selection really changes; the checkbox is flipped only in that
            // case.
            boolean onClick = false;
            CheckBox cbBook = view1.findViewById(R.id.bookselectcheckbox);
            RadioButton rbBook = view1.findViewById(R.id.bookselectradiobutton);
            TextView tvBook = view1.findViewById(R.id.booknametext);
            View box = view1.findViewById(R.id.container);

            // A ticked book is always deselected; if that empties the selection, the Next button
            // is disabled.
            if(cbBook.isChecked()) {
                selectedBooks.remove(booksData.get(position));
                // Boxing to Integer makes List.remove drop the matching value rather than the
                // element at that index.
                TestGenBooksAdapter.selectedItems.remove(Integer.valueOf(position));
                if(selectedBooks.size() == 0) {
                    loaderButton.getButton().setEnabled(false);
                }

                onClick = true;
            } else {
                // At most five books can be selected
                if(selectedBooks.size() == 5) {
                    // At the limit, a tap on an unticked book adds nothing and leaves onClick
                    // false, so its checkbox stays unticked and the count stays at 5.
                    loaderButton.getButton().setEnabled(true);
                } else {
                    selectedBooks.add(booksData.get(position));
                    TestGenBooksAdapter.selectedItems.add(position);
                    loaderButton.getButton().setEnabled(true);
                    onClick = true;
                }
            }
            // The checkbox's visibility and the container's enabled state follow its new checked
            // value. Example: a fifth book is tapped with four chosen, so it gets added, ticked
            // and shown; a sixth tap leaves everything as it was.
            if(cbBook.isChecked()) {
                cbBook.setChecked(!cbBook.isChecked());
                cbBook.setVisibility(cbBook.isChecked()? View.VISIBLE : View.GONE);
                box.setEnabled(cbBook.isChecked());

            } else if(onClick) {
                cbBook.setChecked(!cbBook.isChecked());
                cbBook.setVisibility(cbBook.isChecked()? View.VISIBLE : View.GONE);
                box.setEnabled(cbBook.isChecked());
            }

            if(selectedBooks.isEmpty()) {
                tvSelBooksCount.setText("");
                tvSelectMsg.setText(R.string.select_books_test_gen);
            } else {

                // Example: 1 selected gives "1 Book", 3 gives "3 Books".
                String selBooks = selectedBooks.size() + (selectedBooks.size() == 1 ? " Book" : " Books");
                tvSelBooksCount.setText(selBooks);
                tvSelectMsg.setText(R.string.selected);
            }
        }));


        testGenClose.setOnClickListener(this);
        testGenNext.setOnClickListener(this);
        loaderButton.getButton().setOnClickListener(this);
        // Runs after the Next button's listener is set above, which the single-book path needs
        // when it calls performClick.
        mListener.onBooksListRequest();


    }

    @SuppressLint("SetTextI18n")
    private void loadBookList(List<WonderBook> books) {
        try{
            booksData = books;
            testBooksRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new TestGenBooksAdapter(getContext(), books, mParam1, true);
            testBooksRecyclerView.setAdapter(mAdapter);
            testGenBooksLoader.smoothToHide();
            proceedBtnLayout.setVisibility(View.VISIBLE);
            lnBookCount.setVisibility(View.VISIBLE);
            if(selectedBooks.isEmpty()) {
                tvSelBooksCount.setText("");
                tvSelectMsg.setText(R.string.select_books_test_gen);
            } else {

                String selBooks = selectedBooks.size() + (selectedBooks.size() == 1 ? " Book" : " Books");

                tvSelBooksCount.setText(selBooks);
                tvSelectMsg.setText(R.string.selected);
            }
            // Shows the smaller of the book count and 5. Example: 3 books gives "(Max. 3)", and 8
            // books gives "(Max. 5)".
            tvMaxBooks.setText("(Max. "+books.size()+")");
            if(books.size() > 5) {
                tvMaxBooks.setText("(Max. 5)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores param1 in the arguments bundle so onCreate can read it back into mParam1 when the
     * fragment is recreated.
     */
    public static WSTestGenBooksFragment newInstance(String param1) {
        WSTestGenBooksFragment fragment = new WSTestGenBooksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener or attaching fails.
        // ExtraInfoListener is optional, and without it single-book auto-selection is skipped.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        //Extra Book Info from parent activity
        if(context instanceof ExtraInfoListener) {
            mExtraInfoListener = (ExtraInfoListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the sheet. Both Next controls share one path that builds the ID list in
        // selection order, stores it in WonderSession, then passes the WonderBook objects to the
        // host.
        switch (v.getId()) {
            case R.id.testgenbooksback:
                mListener.onBottomSheetClose();
                break;
            case R.id.testgenbooksnext:
            case R.id.btnNext:
                // The spinner is shown and hidden within the same call.
                testGenBooksLoader.smoothToShow();

                List<String> selectedIds = new ArrayList<>();
                for (int i = 0; i< selectedBooks.size(); i++) {
                    selectedIds.add(selectedBooks.get(i).getID());
                }
                WonderSession.setSelectedBooks(selectedIds);
                mListener.onBottomSheetNext(selectedBooks, SCREEN_TEST_GEN_BOOKS);
                testGenBooksLoader.smoothToHide();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.test_generator_books, container, false);
        ButterKnife.bind(this, view);
        init(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Handles the host's book list, which arrives untyped; each element is cast to WonderBook.
     * Nothing happens if data is null or the fragment is detached. Exceptions are printed and
     * swallowed.
     */
    public void onTestGenertorResponse(List data) {
        try {
            if (data != null) {
                if (mListener != null){


                    if (mParam1.equalsIgnoreCase("single book")) {

                        if(mExtraInfoListener != null) {

                            String currentBook = mExtraInfoListener.getCurrentBookId();
                            WonderBook book;

                            // Select the current book directly and proceed if it is in the list
                            for (int i = 0; i < data.size(); i++) {
                                book = (WonderBook) data.get(i);
                                if (book.getID().equals(currentBook)) {

                                    selectedBooks.add(book);
                                    // Clicking the button runs the btnNext branch of onClick, so
                                    // the host gets this single book and the grid is never loaded.
                                    loaderButton.getButton().performClick();
                                    return;
                                }
                            }
                            // The current book is not in the list, so the user chooses from the
                            // grid instead.
                            loadBookList(data);

                        } else {
                            loadBookList(data);
                        }
                    } else {
                        loadBookList(data);
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback interface for interaction events to be communicated to the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onChildFragmentInteraction(Uri uri);
        void onBooksListRequest();
        void onBottomSheetClose();
        void onBottomSheetNext(List selectedItems, String screen);
    }

    /**
     * Optional host callbacks; of these, only getCurrentBookId is used here.
     */
    public interface ExtraInfoListener{

        String getCurrentBookId();
        SnackbarHelper getCustomSnackBar();
    }

    /**
     * Turns single taps on RecyclerView children into onItemClick calls with the child's adapter
     * position.
     */
    public static class TestGenBooksRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private final OnItemClickListener mRecyclerViewListener;
        GestureDetector mGestureDetector;

        TestGenBooksRecyclerItemClickListener(Context context, OnItemClickListener itemListener) {
            mRecyclerViewListener = itemListener;
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes mGestureDetector.onTouchEvent report true on the up
                    // event of a tap, which is when the item click fires.
                    return true;
                }
            });
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the child under the touch point; touches outside any child are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mRecyclerViewListener != null && mGestureDetector.onTouchEvent(e)) {
                mRecyclerViewListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView keeps handling scrolling and the child
            // views still get their touches.
            return false;
        }

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
    }

}
