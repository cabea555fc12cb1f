/*
 * Shows books as expandable groups whose children are checkable chapter rows. The list library
 * calls the create methods to inflate a group or child row and the bind methods to fill them. A
 * group row shows the book title and animates its arrow on expand or collapse. A chapter row shows
 * a numbered name, and its checked look comes from whether the chapter's id is in the caller's
 * selectedItems list. setBooks swaps in a new chapter list held beside the groups.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSTextView;
import com.mellevo.wonderpublish.utils.MultiCheckBook;

import java.util.ArrayList;
import java.util.List;

public class WSTestGeneratorChapterAdapter extends CheckableChildRecyclerViewAdapter<WSTestGeneratorChapterAdapter.BooksViewHolder, WSTestGeneratorChapterAdapter.ChaptersViewHolder> {

    /**
     * Last list passed to setBooks; stays null until then.
     */
    List<WonderSection> chapterList;

    /**
     * Ids of selected chapters, held by reference, so changes the caller makes appear on the next
     * bind.
     */
    private final List<String> selectedItems;

    /**
     * Copy of the chapters from the latest setBooks call; cleared and refilled each time.
     */
    ArrayList<WonderSection> sections = new ArrayList<>();

    private static final String TAG = "TestGenChapAdap";

    /**
     * Returns count spaces, e.g. pad(3) gives three spaces; a zero or negative count gives an
     * empty string.
     */
    private String pad(int count) {
        StringBuilder buf = new StringBuilder();
        for (int loop = 0; loop < count; loop++) {
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * groups become the expandable book groups; a group shows its title only if it is a
     * MultiCheckBook.
     */
    public WSTestGeneratorChapterAdapter(List<MultiCheckBook> groups, List<String> selectedItems) {
        super(groups);
        this.selectedItems = selectedItems;
    }

    @Override
    public BooksViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chapter_group, parent, false);
        return new BooksViewHolder(view);
    }

    public void setBooks(List<WonderSection> chapterList){
        this.chapterList = chapterList;
        sections.clear();
        sections.addAll(this.chapterList);
        // Only flat positions 1 and 2 are marked changed, with false as payload; other rows are
        // not refreshed by this call.
        notifyItemRangeChanged(1, 2, false);

    }

    @Override
    public ChaptersViewHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chapter_child, parent, false);
        return new ChaptersViewHolder(view);
    }

    @Override
    public void onBindCheckChildViewHolder(ChaptersViewHolder holder,
                                           int flatPosition,
                                           CheckedExpandableGroup group,
                                           int childIndex) {
        // Children must be WonderSectionItem or the cast throws ClassCastException.
        WonderSectionItem chapter = (WonderSectionItem) group.getItems().get(childIndex);
        // The label is the one-based index, a dot, three spaces and the name: child 0 named
        // Algebra becomes "1.   Algebra".
        holder.setChapterName((childIndex+1)+"."+pad(3)+chapter.getName());
        // The checked state is recomputed on every bind from selectedItems, so recycled rows do
        // not keep a stale tick.
        holder.setChecked(selectedItems.contains(chapter.getId()));
    }

    @Override
    public void onBindGroupViewHolder(BooksViewHolder holder,
                                      int flatPosition,
                                      ExpandableGroup group) {
        holder.setBookName(group);
    }



    /**
     * ViewHolder for a chapter row with a checkable text view
     */
    static class ChaptersViewHolder extends CheckableChildViewHolder  {

        @BindView(R.id.ctvCategory)
        CheckedTextView checkedTextView;

        @BindView(R.id.chkSelected)
        CheckBox chkSelected;

        @BindView(R.id.tvChapterName)
        WSTextView tvChapterName;

        @BindView(R.id.container)
        FrameLayout container;

        public ChaptersViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        @Override
        public Checkable getCheckable() {
            return checkedTextView;
        }

        public void setChapterName(String chapterName) {
            tvChapterName.setText(chapterName);
        }

        /**
         * Keeps both check widgets in step; the checkbox is shown and the container enabled only
         * when checked.
         */
        public void setChecked(boolean checked) {
            checkedTextView.setChecked(checked);
            chkSelected.setChecked(checked);
            chkSelected.setVisibility(checked ? View.VISIBLE : View.GONE);
            container.setEnabled(checked);
            Log.d(TAG, "setChecked: "+checked);
        }
    }

    static class BooksViewHolder extends GroupViewHolder  {
        @BindView(R.id.listTitle)
        TextView bookName;

        @BindView(R.id.ivGroupArrow)
        ImageView arrow;

        public BooksViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        @Override
        public void expand() {
            animateExpand();
        }

        @Override
        public void collapse() {
            animateCollapse();
        }

        /**
         * Turns the arrow from 360 to 180 degrees about its centre over 300 ms; fillAfter keeps
         * the final angle after the animation ends.
         */
        private void animateExpand() {
            try {
                RotateAnimation rotate =
                        new RotateAnimation(360, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);
                arrow.startAnimation(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reverse of animateExpand, from 180 back to 360 degrees, so the arrow returns to its
         * starting orientation.
         */
        private void animateCollapse() {
            try {
                RotateAnimation rotate =
                        new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(300);
                rotate.setFillAfter(true);
                arrow.startAnimation(rotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setBookName(ExpandableGroup group) {
            try {
                // Groups that are not MultiCheckBook leave the title unchanged, so a recycled row
                // would keep its previous text.
                if (group instanceof MultiCheckBook) {
                    bookName.setText(group.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
