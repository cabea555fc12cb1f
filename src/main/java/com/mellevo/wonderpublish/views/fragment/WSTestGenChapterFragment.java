/*
 * Shows the chapters of each section as an expandable list with checkable items. The chapter IDs
 * the user picks are kept in the static selectedItems, which the adapter shares. Next saves a copy
 * of the selection to WonderSession and passes the list to the host; back and cancel are forwarded
 * to the host. The host delivers chapters through onTestGenertorResponse. If that list is null or
 * empty, the fragment asks the host again through onChapterListRequest.
 */
package com.mellevo.wonderpublish.views.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.android.wslibrary.models.WonderSession;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.wang.avi.AVLoadingIndicatorView;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSButton;
import com.mellevo.wonderpublish.utils.MultiCheckBook;
import com.mellevo.wonderpublish.views.adapters.WSTestGeneratorChapterAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WSTestGenChapterFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "TestGenChapterFragment";
    private String mParam1;



    public static final String SCREEN_TEST_GEN_CHAPTERS = "testGenChapters";

    private OnFragmentInteractionListener mListener;
    private RecyclerView chapterRecyclerView;
    /**
     * Static, so it refers to the loader view from the most recently created view of this
     * fragment.
     */
    private static AVLoadingIndicatorView testGenChapLoader;
    /**
     * Static list of selected chapter IDs; the adapter gets the same instance in loadChapterList,
     * so both see each toggle.
     */
    public static List<String> selectedItems;
    @BindView(R.id.tvChapCount)
    TextView tvChapCount;
    @BindView(R.id.tvSelectMsg)
    TextView tvSelectMsg;
    @BindView(R.id.btnNext)
    WSButton btnNext;
    @BindView(R.id.lnChapterCount)
    LinearLayout lnChapterCount;

    public WSTestGenChapterFragment() {
        // Required empty public constructor
    }

    private void init(View view) {
        chapterRecyclerView = view.findViewById(R.id.testgenChapterlist);
        chapterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        removeItemAnimation(chapterRecyclerView);

        testGenChapLoader = view.findViewById(R.id.testgenchapterloader);
        selectedItems = new ArrayList<>();
        lnChapterCount.setVisibility(View.GONE);
    }

    /**
     * Turns off change animations so toggling a checkbox redraws in place. If there is no item
     * animator, or it is not a SimpleItemAnimator, the exception is logged and animations stay as
     * they are.
     */
    private void removeItemAnimation(RecyclerView mRecycleView) {
        try {
            ((SimpleItemAnimator) Objects.requireNonNull(mRecycleView.getItemAnimator())).setSupportsChangeAnimations(false);
        } catch (Exception e) {
            Log.d(TAG, "removeItemAnimation: " + e);
        }
    }

    /**
     * Resets the selection and disables Next before building the adapter. Each WonderSection
     * becomes a MultiCheckBook group holding its description and items.
     */
    private void loadChapterList(List<WonderSection> chapterList) {
        if (chapterList != null && chapterList.size() > 0) {
            lnChapterCount.setVisibility(View.VISIBLE);
            selectedItems = new ArrayList<>();
            btnNext.setEnabled(false);
            tvChapCount.setText("");
            tvSelectMsg.setText(R.string.select_chapters_test_gen);
            List<MultiCheckBook> sections = new ArrayList<>();
            for (WonderSection section : chapterList) {
                sections.add(new MultiCheckBook(section.getDescription(), section.getItems()));
            }

            // The adapter keeps this selectedItems instance; a later call to loadChapterList
            // replaces both the list and the adapter.
            final WSTestGeneratorChapterAdapter adapter = new WSTestGeneratorChapterAdapter(sections, selectedItems);

            chapterRecyclerView.setAdapter(adapter);

            adapter.setChildClickListener((view1, isLongClick, group, itemInex) -> {
                if (group instanceof MultiCheckBook) {
                    // itemInex indexes the group's items. Tapping a chapter flips whether its ID
                    // is in selectedItems.
                    WonderSectionItem item = (WonderSectionItem) group.getItems().get(itemInex);
                    if (selectedItems.contains(item.getId())) {
                        selectedItems.remove(item.getId());
                    } else {
                        selectedItems.add(item.getId());
                    }
                    // Example: ticking two chapters shows "2 Chapters" and enables Next; unticking
                    // both shows the prompt again and disables it.
                    int selCount = WSTestGenChapterFragment.selectedItems.size();
                    boolean enable = false;
                    if (selCount > 0) {
                        enable = true;
                    }
                    btnNext.setEnabled(enable);

                    if (enable) {
                        String selChap = selCount + (selCount == 1 ? " Chapter" : " Chapters");
                        tvChapCount.setText(selChap);
                        tvSelectMsg.setText(R.string.selected);
                    } else {
                        tvChapCount.setText("");
                        tvSelectMsg.setText(R.string.select_chapters_test_gen);
                    }
                }
            });
            testGenChapLoader.smoothToHide();
            // Expand the only group right away
            if (sections.size() == 1) {
                adapter.toggleGroup(0);
            }


        } else {
            // A null or empty list leaves the spinner showing and asks the host to send the
            // chapters again.
            mListener.onChapterListRequest();
        }
    }

    public static WSTestGenChapterFragment newInstance(String param1) {
        WSTestGenChapterFragment fragment = new WSTestGenChapterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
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
    @OnClick({R.id.btnNext, R.id.testgenChapterback, R.id.testgenCancel})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnNext:
                if (selectedItems != null && selectedItems.size() > 0) {

                    // WonderSession gets a copy, but the host gets the live static list.
                    WonderSession.setSelectedChapters(new ArrayList<>(selectedItems));
                    mListener.onBottomSheetNext(selectedItems, SCREEN_TEST_GEN_CHAPTERS);
                    break;
                } else {
                    Toast.makeText(getContext(), "Please select a chapter.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.testgenChapterback:
                    mListener.onBottomSheetBack();
                break;

            case R.id.testgenCancel:
                mListener.onBottomSheetClose();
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
        View view = inflater.inflate(R.layout.test_gen_chapter_fragment, container, false);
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
     * Shows the spinner before loading; loadChapterList hides it only when chapters are present.
     */
    public void onTestGenertorResponse(List chapterList) {
        testGenChapLoader.smoothToShow();
        loadChapterList(chapterList);
    }

    public interface OnFragmentInteractionListener {
        void onChildFragmentInteraction(Uri uri);

        void onChapterListRequest();

        void onBottomSheetClose();

        void onBottomSheetBack();

        void onBottomSheetNext(List selectedItems, String screen);


    }
}
