/*
 * Shows a revision set as a list with a top row of flash-card and MCQ entry cards, one editable
 * term and definition row per entry, and a bottom row that asks the hosting RevisionActivity to
 * add an entry. Entry rows read from the caller's title and definition lists and write typed text
 * back into them through text watchers, so the lists always hold what the user typed. Entries
 * whose id has a stored result are coloured by their score. Rows at or past initialCount count as
 * manually added: getTermDefinitionMap collects only them, and refreshListUI moves that boundary.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.RevisionActivity;
import com.mellevo.wonderpublish.views.activity.WebLinkResourceWebView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RevisionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Intialize variables
    private final Context mContext;
    /**
     * Parallel lists by entry index: titles, definitions and ids share positions, and the row
     * watchers overwrite titles and definitions as the user types.
     */
    private final List<String> revisionTitles;
    private final List<String> revisionDefinition;
    /**
     * May hold fewer ids than there are titles; rows past its end are shown as unattempted.
     */
    private final List<String> revisoinIds;
    /**
     * Keyed by revision id; each value carries an int "total" of attempts and a "true" count of
     * correct ones, read when a row is bound.
     */
    private final HashMap<String, JSONObject> revisionResult;
    /**
     * Edit mode, applied to both fields of every row on bind, before unattempted manual rows are
     * re-enabled regardless of it.
     */
    private boolean isEdit;
    private final String syllabus;
    /**
     * Index of the first manually added entry; it starts at the title count seen at construction,
     * so at first no row counts as manual.
     */
    private int initialCount;
    // Class Variables
    private static final String TAG = "Revision Fragment";
    /**
     * Position 0 is the top row, the last position is the add button row, and every position
     * between them is an entry.
     */
    private static final int TOP_VIEW = 0;
    private static final int NORMAL_VIEW = 1;
    private static final int BOTTOM_VIEW = 2;

    /**
     * Holds the caller's lists and map by reference rather than copying them, so edits made in the
     * rows are visible to the caller and entries the caller appends appear on the next rebind.
     */
    public RevisionListAdapter(Context mContext, List<String> revisionTitles, List<String> revisionDefinition, HashMap<String,JSONObject> revisionResult, List<String> revisoinIds, String syllabus){
        this.mContext = mContext;
        this.revisionResult = revisionResult;
        this.revisoinIds = revisoinIds;
        this.syllabus = syllabus;
        this.revisionTitles = revisionTitles;
        this.initialCount = revisionTitles.size();
        this.revisionDefinition = revisionDefinition;
    }

    @Override
    public int getItemCount() {
        // With no titles even the top and add rows disappear; otherwise two extra positions wrap
        // the entries, so 3 titles give 5 positions.
        if(revisionTitles != null && !revisionTitles.isEmpty()){
            return revisionTitles.size() + 2;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {


        // For 3 titles, position 0 is TOP_VIEW, position 4 is BOTTOM_VIEW and positions 1 to 3 are
        // entries.
        if(position==0 )
            return TOP_VIEW;
        else if (revisionTitles.size() + 1 == position)
            return BOTTOM_VIEW;
        else
            return NORMAL_VIEW;


    }


    /**
     * Collects only manually added rows, in list order, from the lists the rows write their typed
     * text into, and skips any row whose term or definition is blank. Keys run term0/definition0,
     * term1/definition1 with no gaps, even when blank rows sit in between.
     */
    public HashMap<String,String> getTermDefinitionMap(){
        HashMap<String,String> termDefMap = new HashMap<>();
        int count = 0;
        // Example: with initialCount 2 and rows 2, 3 and 4 where row 3 has a blank definition,
        // rows 2 and 4 become term0/definition0 and term1/definition1.
        for(int i = this.initialCount; i < revisionTitles.size(); i++){
            String term = revisionTitles.get(i);
            String definition = revisionDefinition.get(i);
            if((!TextUtils.isEmpty(definition)) && (!TextUtils.isEmpty(term))){
                termDefMap.put("term"+count, term);
                termDefMap.put("definition"+count, definition);
                count ++;
            }
        }
        return termDefMap;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NormalViewHolder){
            // The top row occupies position 0, so adapter position 1 maps to list index 0.
            int newPos = position - 1;
            NormalViewHolder vh = (NormalViewHolder)holder;
            // Set before the texts below, so their watchers write back to this row's list index.
            vh.listPos = newPos;
            // A recycled holder keeps the last enabled state it was given, so both fields are set
            // on every bind.
            vh.mTitle.getEditText().setEnabled(isEdit);
            vh.mDefinition.getEditText().setEnabled(isEdit);
            if(revisionTitles != null && revisionTitles.size() > 0){

                // This setText fires the row's ListWriter with listPos already set, which writes
                // the same text back into the list at newPos.
                vh.mTitle.getEditText().setText(revisionTitles.get(newPos));
            }
            if(revisionDefinition != null && revisionDefinition.size() > 0){
                vh.mDefinition.getEditText().setText(revisionDefinition.get(newPos));
            }

            // focus last item of the list
            if(newPos == revisionTitles.size()-1)
                vh.mTitle.requestFocus();
            vh.webPrefsLayout.setOnClickListener(v-> {
                // The raw term and the syllabus are joined after the search URL with a space; the
                // viewer activity receives it as search_query, tagged as a web resource.
                String url = "https://www.google.com/search?q="+revisionTitles.get(newPos)+" "+syllabus;
                Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                intent.putExtra("search_query",url);
                intent.putExtra("resourceContext", "web");
                intent.putExtra("shopView", true);
                mContext.startActivity(intent);
                return;
            });
            vh.videoPrefsLayout.setOnClickListener(v-> {
                // Same flow as the web search, but with the video results page and a video
                // resource tag.
                String url = "https://www.youtube.com/results?search_query="+revisionTitles.get(newPos)+" "+syllabus;
                Intent intent = new Intent(mContext, WebLinkResourceWebView.class);
                intent.putExtra("search_query",url);
                intent.putExtra("resourceContext", "video");
                intent.putExtra("shopView", true);
                mContext.startActivity(intent);
                return;
            });


            // Highlight the revisions if user has attempted it.
            if (newPos < revisoinIds.size()) {
                String id = revisoinIds.get(newPos);
                if (revisionResult.containsKey(id)) {
                    JSONObject jsonObject = revisionResult.get(id);
                    vh.sideBar.setVisibility(View.VISIBLE);
                    vh.scoreTxt.setVisibility(View.VISIBLE);

                    vh.resultBtnLayout.setVisibility(View.VISIBLE);
                    // Example: total 4 with true 3 gives wrong 1 and percent 0.75, the yellow
                    // band; true 4 gives 1.0, green with the "Perfect" text and the result buttons
                    // hidden; true 1 gives 0.25, red.
                    int total = jsonObject.optInt("total");
                    // optInt returns 0 for a missing key, so a missing "true" counts every attempt
                    // as missed.
                    int wrong = total - jsonObject.optInt("true");
                    // Parsing both counts as floats keeps the ratio fractional instead of
                    // truncating it to 0 or 1 by integer division.
                    float percent = Float.valueOf(jsonObject.optString("true")) / Float.valueOf("" + total);

                    vh.scoreTxt.setText(String.format("Missed %d out of %d times.", wrong, total));
                    int color;
                    if (percent >= 0.5 && percent < 1) {
                        // Yellow
                        color = Color.parseColor("#F2C94C");
                    } else if (percent < 0.5) {
                        // Red
                        color = Color.parseColor("#B72319");
                    } else {
                        // Green
                        color = Color.parseColor("#46B520");
                        vh.scoreTxt.setText("Perfect! all correct attempts.");
                        vh.resultBtnLayout.setVisibility(View.GONE);
                    }
                    vh.sideBar.setBackgroundColor(color);
                    vh.scoreTxt.setTextColor(color);

                } else {
                    // A recycled holder may still show another row's score, so every score view is
                    // hidden for an unattempted row.
                    vh.scoreTxt.setVisibility(View.GONE);
                    vh.resultBtnLayout.setVisibility(View.GONE);
                    vh.sideBar.setVisibility(View.GONE);
                    // Add only edittext which was added manually
                    if (newPos >= this.initialCount) {
                        vh.mTitle.getEditText().setEnabled(true);
                        vh.mDefinition.getEditText().setEnabled(true);
                    }

                }
            } else {
                // Rows beyond the id list are handled exactly like unattempted rows.
                vh.scoreTxt.setVisibility(View.GONE);
                vh.resultBtnLayout.setVisibility(View.GONE);
                vh.sideBar.setVisibility(View.GONE);
                // Add only edittext which was added manually
                if (newPos >= this.initialCount) {
                    vh.mTitle.getEditText().setEnabled(true);
                    vh.mDefinition.getEditText().setEnabled(true);
                }

            }


        }else if(holder instanceof TopViewHolder){
            TopViewHolder vh = (TopViewHolder)holder;
            // A tap disables the MCQ card, so it is re-enabled on each bind and takes one tap per
            // bind.
            vh.mcqCards.setEnabled(true);
            vh.flashCards.setOnClickListener(v-> {
                ((RevisionActivity)mContext).startFlashCards();
                return;
            });
            vh.mcqCards.setOnClickListener(v-> {
                vh.mcqCards.setEnabled(false);
                ((RevisionActivity)mContext).startRevisionMCQ();
                return;
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than TOP_VIEW and NORMAL_VIEW gets the add button row.
        if(type == TOP_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.revision_top_view_item, parent, false);
            return new TopViewHolder(view);
        }else if(type == NORMAL_VIEW){
            View view = LayoutInflater.from(mContext).inflate(R.layout.revision_list_item, parent, false);
            NormalViewHolder vh = new NormalViewHolder(view);
            // Typed text is written back to the lists, so a rebind shows it again and
            // getTermDefinitionMap reads it.
            vh.mTitle.getEditText().addTextChangedListener(new ListWriter(vh, revisionTitles));
            // Watchers are attached once per holder, not per bind, so they rely on listPos to know
            // which entry the holder currently shows.
            vh.mDefinition.getEditText().addTextChangedListener(new ListWriter(vh, revisionDefinition));
            return vh;
        }
        else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.add_frame_btn, parent, false);
            return new AddViewHolder(view);
        }
    }


    /**
     * Sets where the manually added rows begin, for getTermDefinitionMap and the rebind that
     * follows.
     */
    public void refreshListUI(int initialCount){
        this.initialCount = initialCount;
        // A full rebind reapplies the enabled state and score views with the new boundary.
        notifyDataSetChanged();
    }
    /**
     * The add row carries no per-position data, so its click listener is set once here and calls
     * addRevision on the host activity.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder{
        FrameLayout addBtnFrame;
        AddViewHolder(View view){
            super(view);

            addBtnFrame = view.findViewById(R.id.addBtnFrame);
            addBtnFrame.setOnClickListener(v-> {
                ((RevisionActivity)mContext).addRevision();
                return;
            });
        }
    }

    /**
     * Writes a row's text into the list at the index the row is bound to.
     */
    private static class ListWriter implements TextWatcher {
        private final NormalViewHolder holder;
        private final List<String> list;
        ListWriter(NormalViewHolder holder, List<String> list){
            this.holder = holder;
            this.list = list;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Writes are dropped while listPos is still -1 before the first bind, or when it lies
            // past the end of the list.
            if(holder.listPos >= 0 && holder.listPos < list.size()){
                list.set(holder.listPos, s.toString());
            }
        }
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder{
        /**
         * -1 until onBindViewHolder sets it; both ListWriters read it on every text change.
         */
        int listPos = -1;
        TextInputLayout mTitle;
        TextInputLayout mDefinition;
        FrameLayout webPrefsLayout;
        TextView scoreTxt;
        LinearLayout resultBtnLayout;
        FrameLayout videoPrefsLayout;
        View sideBar;
        public NormalViewHolder(View view){
            super(view);
            mTitle = view.findViewById(R.id.termsEditTxtHolder);
            mDefinition = view.findViewById(R.id.definitionEditTxtHolder);
            scoreTxt = view.findViewById(R.id.scoreTxt);
            resultBtnLayout = view.findViewById(R.id.resultBtnLayout);
            webPrefsLayout = view.findViewById(R.id.webPrefsLayout);
            sideBar = view.findViewById(R.id.sideBar);
            videoPrefsLayout = view.findViewById(R.id.videoPrefsLayout);
        }
    }


    public static class TopViewHolder extends RecyclerView.ViewHolder{
        CardView flashCards;
        CardView mcqCards;
        public TopViewHolder(View v){
            super(v);
            flashCards = v.findViewById(R.id.flashCards);
            mcqCards = v.findViewById(R.id.mcqCards);

        }
    }

    /**
     * Rebinds every row so the new edit mode reaches each row's fields.
     */
    public void setEdit(boolean edit){
        isEdit = edit;
        notifyDataSetChanged();
    }
}
