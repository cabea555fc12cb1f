/*
 * Shows test generation options as sticky-header sections, one per label, with the label's values
 * as selectable rows, and stores the choices in WonderSession. The constructor clears the
 * session's test type and difficulty level, and setData loads the sections. Each row's click
 * handler toggles its radio button and writes or clears the matching session value. After a
 * change, the next button on TestGenMCQTypeFragment turns active only when both a test type and a
 * difficulty level are set. The first test type chosen also calls
 * TestGenMCQTypeFragment.getMCQLevel; typeSelected limits this to once until setData resets it for
 * the "type" category.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderLabels;
import com.android.wslibrary.models.WonderSession;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.TestGenMCQTypeFragment;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class TestGenMCQTypeAdapter extends SectioningAdapter {

    /**
     * Sections in display order. A section's label is its header text and its values are its rows.
     * Rows are treated as test type or difficulty rows by whether the label contains "Test Type"
     * or "Difficulty Level".
     */
    ArrayList<WonderLabels> sections = new ArrayList<>();
    private static final String TAG = "TestGenMCQTypeAdap";
    /**
     * Radio button of the difficulty row picked last. It is unchecked when another difficulty row
     * is picked, so only one difficulty shows as checked.
     */
    RadioButton selectedDifficultyButton;
    List<WonderLabels> quesType;
    public Context mContext;
    public CompoundButton previousView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Becomes true once a test type row is chosen or restored. While it is true, clicking a test
     * type row no longer calls getMCQLevel.
     */
    public Boolean typeSelected = false;

    static final boolean USE_DEBUG_APPEARANCE = false;

    /**
     * Clearing both session values means a new adapter starts with nothing selected and the next
     * button counts as inactive.
     */
    public TestGenMCQTypeAdapter(Context mContext) {
        this.mContext = mContext;
        WonderSession.setTestType("");
        WonderSession.setDifficultyLevel("");        
    }

    private String pad(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Comparing with "" ignoring case is an emptiness check, so both values must be non-null and
     * non-empty.
     */
    private boolean isSelectionComplete() {
        return WonderSession.getTestType() != null && !WonderSession.getTestType().equalsIgnoreCase("")
                && WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("");
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).getValues().size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header and none gets a footer, so each label always appears above
        // its rows.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder baseHolder, int sectionIndex, int headerType) {
        final WonderLabels section = sections.get(sectionIndex);
        // The cast holds because onCreateHeaderViewHolder always returns this adapter's
        // HeaderViewHolder.
        final TestGenMCQTypeAdapter.HeaderViewHolder holder = (TestGenMCQTypeAdapter.HeaderViewHolder) baseHolder;
        holder.titleTextView.setText(section.getLabel());

    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder baseHolder, final int sectionIndex, final int itemIndex, int itemType) {

        final WonderLabels section = sections.get(sectionIndex);
        final TestGenMCQTypeAdapter.ItemViewHolder holder = (TestGenMCQTypeAdapter.ItemViewHolder) baseHolder;
        holder.getAdapterPosition();

        holder.mcqTypetext.setText(section.getValues().get(itemIndex));

        // Any bound Test Type or Difficulty Level row resets the next button to the plain
        // text color while a Test Type or a Difficulty Level is still missing.
        if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Difficulty Level") && !isSelectionComplete()){
            TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.text));
        }else if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Test Type") && !isSelectionComplete()){
            TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.text));          
        }
        // An unchecked Test Type row whose text matches the chosen user name is shown checked
        // again when it is bound.
        if(!holder.mcqRadioBtn.isChecked() && holder.mcqTypetext.getText() != null && section.getLabel().contains("Test Type") && holder.mcqTypetext.getText().toString().equals(WonderSession.getTestType())){
            Typeface customFontFacebook = Typeface.createFromAsset(mContext.getAssets(),"fonts/Rubik-Medium.ttf");
            holder.mcqTypetext.setTypeface(customFontFacebook);
            if(WonderSession.getTestType() != null && !WonderSession.getTestType().equalsIgnoreCase("") && WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("")){
                TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
            }
            // Restoring a test type also marks it selected, so a later click on a test type row
            // skips getMCQLevel.
            if(!typeSelected){
                typeSelected = true;
            }
            // The enclosing check requires an unchecked button, so this toggle always checks it.
            holder.mcqRadioBtn.setChecked(!holder.mcqRadioBtn.isChecked());            
        }
        
        // Clicking an unchecked row selects it and clicking a checked row clears it. Only the
        // session value for that row's section changes.
        holder.mcqItem.setOnClickListener(v -> {
            if(!holder.mcqRadioBtn.isChecked()){
                Typeface customFontFacebook = Typeface.createFromAsset(mContext.getAssets(),"fonts/Rubik-Medium.ttf");
                holder.mcqTypetext.setTypeface(customFontFacebook);            
                if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Test Type")){
                    WonderSession.setTestType(holder.mcqTypetext.getText().toString());
                    if(WonderSession.getTestType() != null && !WonderSession.getTestType().equalsIgnoreCase("") && WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("")){
                        TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
                    }
                    if(!typeSelected){
                        // Passes the row's own value: the first time a row whose value is
                        // "Objective" is picked while typeSelected is false, this calls
                        // getMCQLevel("Objective").
                        TestGenMCQTypeFragment.getMCQLevel(section.getValues().get(itemIndex));
                        typeSelected = true;
                    }
                }else if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Difficulty Level")){
                    WonderSession.setDifficultyLevel(holder.mcqTypetext.getText().toString());                    
                    // The earlier difficulty row is unchecked before this one is stored, which
                    // keeps one difficulty checked at a time.
                    if(selectedDifficultyButton != null){
                        selectedDifficultyButton.setChecked(false);
                    }                    
                    // Both branches store this row's button. The stored button stays unchanged
                    // only when the row text is empty, because the level is then "".
                    if(WonderSession.getTestType() != null && !WonderSession.getTestType().equalsIgnoreCase("") && WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("")){
                        TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.colorActionBarText));
                        selectedDifficultyButton = holder.mcqRadioBtn;
                    }
                    else if(WonderSession.getDifficultyLevel() != null && !WonderSession.getDifficultyLevel().equalsIgnoreCase("")){
                        selectedDifficultyButton = holder.mcqRadioBtn;
                    }
                }
                // This toggle sits outside the section checks, so a row in a section matching
                // neither label still gets checked. The else branch below unchecks only rows of
                // the two named sections.
                holder.mcqRadioBtn.setChecked(!holder.mcqRadioBtn.isChecked());            
            }else{
                Typeface customFontFacebook = Typeface.createFromAsset(mContext.getAssets(),"fonts/Rubik-Regular.ttf");
                holder.mcqTypetext.setTypeface(customFontFacebook);            
                if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Test Type")){
                    // Clearing either value turns the next button back to the plain text color,
                    // since the selection is then incomplete.
                    WonderSession.setTestType("");
                    TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.text));
                    holder.mcqRadioBtn.setChecked(!holder.mcqRadioBtn.isChecked());            
                }else if(holder.mcqTypetext.getText() != null && section.getLabel().contains("Difficulty Level")){
                    WonderSession.setDifficultyLevel("");                  
                    selectedDifficultyButton = null;
                    TestGenMCQTypeFragment.testgenMCQnext.setTextColor(mContext.getResources().getColor(R.color.text));
                    holder.mcqRadioBtn.setChecked(!holder.mcqRadioBtn.isChecked());            
                }
            }
        });
    }

    @Override
    public TestGenMCQTypeAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_gen_chap_header, parent, false);
        return new TestGenMCQTypeAdapter.HeaderViewHolder(view);
    }

    @Override
    public TestGenMCQTypeAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_gen_mcq_type_list_item, parent, false);
        return new TestGenMCQTypeAdapter.ItemViewHolder(view);
    }

    @NonNull
    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a bare full-width view with wrap-content height and no content of
        // its own.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SectioningAdapter.GhostHeaderViewHolder(view);
    }

    /**
     * Replaces all sections with the given labels in order and rebinds every section. Only the
     * "type" category, ignoring case, resets typeSelected, so the next test type click calls
     * getMCQLevel again. Other categories keep typeSelected as it was.
     */
    public void setData(List<WonderLabels> quesType, String category) {
        this.quesType = quesType;
        sections.clear();

        for (WonderLabels quesKey : this.quesType) {
            sections.add(quesKey);
        }
        if(category.equalsIgnoreCase("type")){
            typeSelected = false;
        }
        notifyAllSectionsDataSetChanged();

    }


    /**
     * mcqItem is the clickable row, mcqRadioBtn shows whether the value is selected and
     * mcqTypetext holds the value text.
     */
    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {

        RadioButton mcqRadioBtn;
        TextView mcqTypetext;
        RelativeLayout mcqItem;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mcqTypetext = itemView.findViewById(R.id.mcqTypetext);
            mcqRadioBtn = itemView.findViewById(R.id.mcqRadioBtn);
            mcqItem = itemView.findViewById(R.id.testgenmcqitem);
        }

    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.testGenChapterHeader);
        }

    }

    private class Section {
        String alpha;
        ArrayList<String> typeList = new ArrayList<>();
    }

}
