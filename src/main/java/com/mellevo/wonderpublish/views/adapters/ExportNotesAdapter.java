/*
 * Lists notes from a JSON array as checkbox rows, each showing the note's "quote" text wrapped in
 * double quotes. Which rows are ticked is read from the static selectedItems list, keyed by row
 * position written as a string.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportNotesAdapter extends RecyclerView.Adapter<ExportNotesAdapter.ViewHolder> {
    private final Context context;
    private final JSONArray notesArray;
    /**
     * Static, so it is shared by every instance and replaced with an empty list whenever a new
     * adapter is constructed; entries are positions as strings, such as "3".
     */
    public static List<String> selectedItems;

    public ExportNotesAdapter(Context context, JSONArray notesArray) {
        this.context = context;
        this.notesArray = notesArray;
        selectedItems = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null array is treated as empty.
        return notesArray == null ? 0 : notesArray.length();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        JSONObject item = notesArray.optJSONObject(position);
        holder.exportNoteTxt.setText("\"" + item.optString("quote") + "\"");
        // Ticked rows are kept out of recycling and unticked ones are made recyclable again, so a
        // holder's checkbox state stays tied to its own position.
        if (selectedItems.contains(String.valueOf(position))) {
            holder.exportCheckBox.setChecked(true);
            holder.setIsRecyclable(false);
        } else {
            holder.exportCheckBox.setChecked(false);
            holder.setIsRecyclable(true);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.export_notes_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox exportCheckBox;
        TextView exportNoteTxt;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            exportCheckBox = itemView.findViewById(R.id.exportCheckBox);
            exportNoteTxt = itemView.findViewById(R.id.exportNoteTxt);
        }
    }
}
