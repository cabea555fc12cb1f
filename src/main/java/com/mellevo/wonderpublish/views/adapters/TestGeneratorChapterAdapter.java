/*
 * Drives a sticky-header list of book sections whose items are chapters, so the user can pick
 * chapters for test generation. setBooks copies the given sections and triggers a full rebind.
 * Each header shows the book title read from the user database. Each row shows a chapter name with
 * a radio button when the screen context equals "single chapter" (ignoring case), otherwise a
 * check box. Selection lives in two shared lists, the static position keys here and the chapter id
 * list on TestGenChapterFragment, and that id list also sets the colour of the fragment's next
 * button.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderSection;
import com.android.wslibrary.models.WonderSectionItem;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.TestGenChapterFragment;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class TestGeneratorChapterAdapter extends SectioningAdapter {

    static final boolean USE_DEBUG_APPEARANCE = false;

    private final Context context;
    /**
     * Compared case-insensitively with "single chapter" on every bind and every click to choose
     * radio or check box behaviour.
     */
    private final String screenContext;
    private static final String TAG = "TestGenChapAdap";
    // Selected rows, keyed by section index followed by item index
    private static List<String> selectedItems;

    /**
     * Holds the list last passed to setBooks; the counting and binding methods read the separate
     * sections list instead.
     */
    List<WonderSection> chapterList;

    ArrayList<WonderSection> sections = new ArrayList<>();

    public TestGeneratorChapterAdapter(Context context, String screenContext) {
        super();
        this.context = context;
        this.screenContext = screenContext;
        // selectedItems is static, so building a new adapter wipes the position keys for every
        // instance.
        selectedItems = new ArrayList<>();
    }

    private class Section {
        String alpha;

    }

    /**
     * Builds a string of howMany spaces; zero or a negative count gives an empty string.
     */
    private String pad(int howMany) {
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<howMany; i++)
            sb.append(' ');
        return sb.toString();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Counts the items of one section, so sectionIndex must be below getNumberOfSections.
        return sections.get(sectionIndex).getItems().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_gen_chap_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_gen_chapter_list_item, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        final WonderSection section = sections.get(sectionIndex);
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        // A database connection is opened on every header bind to look up the title for the
        // section's book id, and is closed once the listener is attached.
        LibraryDataSource ds = new LibraryDataSource(context,"WonderLibraryUserDB");
        ds.openDatabase();
        holder.titleTextView.setText(ds.getUserBook(section.getBookId()).getTitle());

        // The listener body is empty, so tapping a title has no effect.
        holder.titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ds.close();
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemType) {
        final WonderSection book = sections.get(sectionIndex);
        final ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        // With no stored keys this block is skipped and the holder keeps the typeface and check
        // state it last had.
        if(selectedItems != null && selectedItems.size() > 0) {
            // Keys join section and item index with an underscore, so item 3 of section 1 matches
            // "1_3".
            if (selectedItems.contains(String.valueOf(sectionIndex)+"_"+itemIndex)) {
                Typeface mediumType = Typeface.createFromAsset(context.getAssets(),"fonts/Rubik-Medium.ttf");
                ivh.chapterNameTextView.setTypeface(mediumType);
                ivh.checkBox.setChecked(true);
                // A checked row's holder is kept out of recycling so it is not reused for another
                // position; unchecked rows are released again.
                ivh.setIsRecyclable(false);
            } else {
                Typeface mediumType = Typeface.createFromAsset(context.getAssets(),"fonts/Rubik-Regular.ttf");
                ivh.chapterNameTextView.setTypeface(mediumType);
                ivh.checkBox.setChecked(false);
                ivh.setIsRecyclable(true);
            }
        }
        // The next button colour is recomputed on each bind from whether the fragment's id list is
        // empty.
        if(TestGenChapterFragment.selectedItems.size() == 0) {
            TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.text));
        } else {
            TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.colorActionBarText));
        }

        if(screenContext.equalsIgnoreCase("single chapter")) {
            ivh.radioButton.setVisibility(View.VISIBLE);
            ivh.checkBox.setVisibility(View.GONE);
            // Radio state comes from the chapter id list, not from the position keys.
            ivh.radioButton.setChecked(TestGenChapterFragment.selectedItems.contains(((WonderSectionItem) book.getItems().get(itemIndex)).getId()));
        } else {
            ivh.checkBox.setVisibility(View.VISIBLE);
            ivh.radioButton.setVisibility(View.GONE);
        }
        ivh.chapterNameTextView.setText(((WonderSectionItem) book.getItems().get(itemIndex)).getName());

        ivh.chapterItem.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The radio or check box state is read before the lists change and is flipped at
                // the end of each branch.
                if(screenContext.equalsIgnoreCase("single chapter")) {
                    if(!ivh.radioButton.isChecked()) {
                        // In single chapter mode only the fragment's id list changes; no position
                        // key is stored, and rebinding restores the radio state from the id list.
                        TestGenChapterFragment.selectedItems.clear();
                        TestGenChapterFragment.selectedItems.add(((WonderSectionItem) book.getItems().get(itemIndex)).getId());
                        // A full rebind refreshes every visible row, so the radio button of the
                        // previously chosen chapter shows unchecked once its id has been cleared.
                        notifyAllSectionsDataSetChanged();
                        TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.colorActionBarText));
                    } else {
                        TestGenChapterFragment.selectedItems.remove(((WonderSectionItem) book.getItems().get(itemIndex)).getId());
                        if(TestGenChapterFragment.selectedItems.size() == 0) {
                            TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.text));
                        }
                    }
                    // Flips the radio from the value read before the lists changed, so a checked
                    // radio becomes unchecked after its id is removed.
                    ivh.radioButton.setChecked(!ivh.radioButton.isChecked());
                } else {
                    // In multi-select mode the id list and the position keys are changed together,
                    // and the typeface marks the chosen row.
                    if(!ivh.checkBox.isChecked()) {
                        Typeface mediumType = Typeface.createFromAsset(context.getAssets(),"fonts/Rubik-Medium.ttf");
                        ivh.chapterNameTextView.setTypeface(mediumType);
                        TestGenChapterFragment.selectedItems.add(((WonderSectionItem) book.getItems().get(itemIndex)).getId());
                        TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.colorActionBarText));
                        selectedItems.add(String.valueOf(sectionIndex)+"_"+itemIndex);
                    } else {
                        Typeface mediumType = Typeface.createFromAsset(context.getAssets(),"fonts/Rubik-Regular.ttf");
                        ivh.chapterNameTextView.setTypeface(mediumType);
                        TestGenChapterFragment.selectedItems.remove(((WonderSectionItem) book.getItems().get(itemIndex)).getId());
                        if(TestGenChapterFragment.selectedItems.size() == 0) {
                            TestGenChapterFragment.testGenNext.setTextColor(context.getResources().getColor(R.color.text));
                        }
                        // Removes the matching key string, such as "1_3", so later binds show the
                        // row as unchecked.
                        selectedItems.remove(String.valueOf(sectionIndex)+"_"+itemIndex);
                    }
                    // Toggled after the lists are updated, so the check box matches the new
                    // selection without a rebind.
                    ivh.checkBox.setChecked(!ivh.checkBox.isChecked());
                }
            }

        });
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view with wrap-content height.
        final View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(view);
    }

    /**
     * Replaces the displayed sections; the position keys are not cleared, so any stored keys now
     * point at the same indexes in the new list.
     */
    public void setBooks(List<WonderSection> chapterList) {
        this.chapterList = chapterList;
        sections.clear();
        // Copies the caller's section references into sections, so later changes to the caller's
        // list do not alter the counts until setBooks is called again.
        sections.addAll(this.chapterList);
        notifyAllSectionsDataSetChanged();
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // Looks up the title view once when the holder is built, so binds only set text.
            titleTextView = itemView.findViewById(R.id.testGenChapterHeader);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        TextView chapterNameTextView;
        CheckBox checkBox;
        RadioButton radioButton;
        RelativeLayout chapterItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // All four views are looked up once here, and every bind and click reuses them.
            chapterNameTextView = itemView.findViewById(R.id.chapterNametext);
            checkBox = itemView.findViewById(R.id.chapterSelectcheckbox);
            radioButton = itemView.findViewById(R.id.chapterSelectradiobutton);
            chapterItem = itemView.findViewById(R.id.testgenchapteritem);
        }
    }
}
