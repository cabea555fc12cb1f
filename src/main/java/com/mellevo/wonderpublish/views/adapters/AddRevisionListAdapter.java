/*
 * Backs an editable list of term/definition rows followed by one extra add-button row. Rows are
 * filled from the two string lists by position, and each bound holder is then recorded in valueMap
 * by position. getTermDefinitionMap later reads the typed text back from those live holders rather
 * than from the lists. Holders are not recyclable, so each stays tied to the text typed into it,
 * and tapping the add row calls addRevision on the hosting AddRevisionActivity.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.activity.AddRevisionActivity;

import java.util.HashMap;
import java.util.List;

public class AddRevisionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List<String> revisionTitles;
    private final List<String> revisionDefinition;
    private final static int REVISION_VIEW = 0;
    private final static int ADD_VIEW = 1;
    /**
     * Maps an adapter position to the holder last bound there; this is the only source
     * getTermDefinitionMap reads.
     */
    private final HashMap<Integer, RevisionViewHolder> valueMap;

    public AddRevisionListAdapter(Context mContext, List<String> revisionTitles, List<String> revisionDefinition) {
        this.mContext = mContext;
        this.revisionTitles = revisionTitles;
        this.revisionDefinition = revisionDefinition;
        this.valueMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // Adds one slot beyond the titles for the add row; e.g. three titles give four items. A
        // null titles list gives zero, which hides the add row too.
        return revisionTitles == null ? 0 : revisionTitles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The add row is the position equal to the definitions count; with equal-length lists that
        // is the extra last slot.
        return position == revisionDefinition.size() ? ADD_VIEW : REVISION_VIEW;
    }

    public HashMap<String, String> getTermDefinitionMap() {
        HashMap<String, String> termDefinitionMap = new HashMap<>();
        int count = 0;
        // Only rows with both fields non-empty are kept, numbered from zero in the order valueMap
        // is walked; e.g. rows (a,b), (c,empty), (d,e) visited in that order yield term0=a,
        // definition0=b, term1=d, definition1=e.
        for (int position : valueMap.keySet()) {
            RevisionViewHolder viewHolder = valueMap.get(position);
            boolean termFilled = TextUtils.isEmpty(viewHolder.definitionEditTxt.getEditText().getText().toString());
            boolean definitionFilled = TextUtils.isEmpty(viewHolder.termsEditTxt.getEditText().getText().toString());
            if (!TextUtils.isEmpty(viewHolder.definitionEditTxt.getEditText().getText().toString()) &&
                    !TextUtils.isEmpty(viewHolder.termsEditTxt.getEditText().getText().toString())) {
                termDefinitionMap.put("term"+count, viewHolder.termsEditTxt.getEditText().getText().toString());
                termDefinitionMap.put("definition"+count, viewHolder.definitionEditTxt.getEditText().getText().toString());
                count++;
            }
        }
        return termDefinitionMap;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RevisionViewHolder) {
            RevisionViewHolder holder1 = (RevisionViewHolder) holder;
            // Positions past a list's end, such as a newly added row, get empty text.
            if (revisionTitles != null && revisionTitles.size() > 0 && position < revisionTitles.size()) {
                holder1.termsEditTxt.getEditText().setText(revisionTitles.get(position));
            } else {
                holder1.termsEditTxt.getEditText().setText("");
            }

            if (revisionDefinition != null && revisionDefinition.size() > 0 && position < revisionDefinition.size()) {
                holder1.definitionEditTxt.getEditText().setText(revisionDefinition.get(position));
            } else {
                holder1.definitionEditTxt.getEditText().setText("");
            }

            if (position == (revisionTitles.size() - 1))
            {
                holder1.termsEditTxt.requestFocus();
            }
            // Carries over text typed into an earlier row shown at this position.
            RevisionViewHolder previous = valueMap.get(position);
            if (previous != null && previous != holder1) {
                holder1.termsEditTxt.getEditText().setText(previous.termsEditTxt.getEditText().getText().toString());
                holder1.definitionEditTxt.getEditText().setText(previous.definitionEditTxt.getEditText().getText().toString());
            }
            // Recorded after the carry-over, so the map points at the newest holder for this
            // position.
            valueMap.put(position, holder1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == REVISION_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.study_set_item_view, parent, false);
            RevisionViewHolder holder = new RevisionViewHolder(view);
            // Not recyclable, so the holder is not put back in the pool for reuse by another row,
            // which keeps typed text with its own row.
            holder.setIsRecyclable(false);
            return holder;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.add_frame_btn, parent, false);
            return new AddViewHolder(view);
        }
    }

    public static class RevisionViewHolder extends RecyclerView.ViewHolder {
        TextInputLayout termsEditTxt;
        TextInputLayout definitionEditTxt;
        RevisionViewHolder(@NonNull View itemView) {
            super(itemView);
            termsEditTxt = itemView.findViewById(R.id.termsEditTxt);
            definitionEditTxt = itemView.findViewById(R.id.definitionEditTxt);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {
        FrameLayout addBtnFrame;
        AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addBtnFrame = itemView.findViewById(R.id.addBtnFrame);
            // Casts the context on click, so the adapter must be built with an AddRevisionActivity
            // or the tap throws ClassCastException.
            addBtnFrame.setOnClickListener(view -> ((AddRevisionActivity)mContext).addRevision());
        }
    }
}
