/*
 * Shows one editable front/back row for each element of a JSON array and collects the typed text
 * into a term/definition map. onBindViewHolder fills each row and attaches text watchers. A
 * watcher records the row's holder under its position in currentViews once a field holds non-empty
 * text. It also blocks the text-selection menu on both fields. getTermDefinitionMap reads back
 * only the recorded holders, so it yields a map only after every row has been edited and no field
 * is empty.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.utils.CustomViews.WSEditText;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;

public class StudySetAdapter extends RecyclerView.Adapter<StudySetAdapter.ViewHolder> {

    private final Context context;
    /**
     * Maps an adapter position to the holder of that row. An entry is added or replaced only when
     * a watcher sees non-empty text, and it is never removed, even if the field is later cleared.
     */
    private final HashMap<Integer, ViewHolder> currentViews;
    private final JSONArray jsonArray;



    public StudySetAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        currentViews = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    /**
     * Builds the keys "term"+position and "definition"+position, so two edited rows give term0,
     * definition0, term1 and definition1. Returns null when fewer holders are recorded than there
     * are rows. It also returns null when any recorded field is empty, and that field gets a
     * "Cannot be empty!" error. With zero rows and no holders it returns an empty map.
     */
    public HashMap<String, String> getTermDefinitionMap() {
        HashMap<String, String> termDefinitionMap = new HashMap<>();
        boolean verdict = true;
        Set<Integer> indexes = currentViews.keySet();
        int count = indexes.size();
        int minCount = getItemCount();
        // On a newly created holder the prefill runs before any watcher is attached. A row whose
        // prefilled text was never edited is therefore not recorded, keeps count below minCount
        // and makes the whole result null.
        if(count >= minCount) {
            for (Integer index : indexes) {
                ViewHolder viewHolder = currentViews.get(index);
                if (TextUtils.isEmpty(viewHolder.etBack.getText().toString())) {
                    viewHolder.etBack.setError("Cannot be empty!");
                    verdict = false;
                }
                if (TextUtils.isEmpty(viewHolder.etFront.getText().toString())) {
                    viewHolder.etFront.setError("Cannot be empty!");
                    verdict = false;
                }
                termDefinitionMap.put("term" + index, viewHolder.etFront.getText().toString());
                termDefinitionMap.put("definition" + index, viewHolder.etBack.getText().toString());
            }
        } else {
            verdict = false;
        }
        return verdict ? termDefinitionMap : null;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String definition = null;
        try {
            // Restores the front text from the stored title and the back text from the stored
            // holder so a rebound row keeps what the user typed; rows never edited start blank.
            if (currentViews.containsKey(position)) {
                definition = currentViews.get(position).etBack.getText().toString();
                holder.etFront.setText(currentViews.get(position).title);
            } else
                holder.etFront.setText("");
        } catch (Exception ignored) {}
        // The back field of a row never edited is prefilled from the "quote" value of the matching
        // JSON object, so a row can have a definition before the user types anything.
        holder.etBack.setText(definition != null ? definition : jsonArray.optJSONObject(position).optString("quote"));
        // Both watchers capture this bind's position. Each bind adds new watchers without removing
        // earlier ones, so a holder bound twice carries two sets.
        holder.etBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s))
                    holder.etBack.setError("Cannot be empty!");
                else {
                    holder.etBack.setError(null);
                    // The front text is copied into title here as well, so title follows the front
                    // field whichever of the two fields changed.
                    holder.title = holder.etFront.getText().toString();
                    currentViews.put(position, holder);
                }
            }
        });
        holder.etFront.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field only shows an error. The entry already in currentViews stays, and
                // getTermDefinitionMap rejects the empty text later.
                if (TextUtils.isEmpty(s))
                    holder.etFront.setError("Cannot be empty!");
                else {
                    holder.etFront.setError(null);
                    holder.title = holder.etFront.getText().toString();
                    currentViews.put(position, holder);
                }
            }
        });
        // Returning false from onCreateActionMode cancels the selection action mode, so neither
        // field shows a copy, cut or paste menu.
        holder.etFront.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        holder.etBack.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Non-recyclable holders are never handed to another position, which keeps each holder
        // stored in currentViews tied to the row it was recorded for.
        holder.setIsRecyclable(false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.study_set_item_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the two input fields of one row. title keeps the front text from the last non-empty
     * edit, and onBindViewHolder writes it back into the front field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        WSEditText etFront, etBack;
        String title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            etFront = itemView.findViewById(R.id.etFront);
            etBack = itemView.findViewById(R.id.etBack);
            title = "";
        }
    }
}
