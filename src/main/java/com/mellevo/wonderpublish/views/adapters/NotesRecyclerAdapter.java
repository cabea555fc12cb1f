/*
 * Shows a list of reading notes. Each row has the quoted passage, an optional annotation and an
 * optional chapter line. Each of the optional parts is hidden or shown on every bind, so recycled
 * rows never carry over another note's text.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ReadNotesModel;
import com.mellevo.wonderpublish.R;

import java.util.List;

public class NotesRecyclerAdapter extends RecyclerView.Adapter<NotesRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Held by reference and never changed here. A caller that edits the list must notify the
     * adapter itself.
     */
    private final List<ReadNotesModel> notesList;

    public NotesRecyclerAdapter(Context context, List<ReadNotesModel> notesList) {
        this.context = context;
        this.notesList = notesList;
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    @Override
    public void onBindViewHolder(final NotesRecyclerAdapter.ViewHolder holder, final int position) {
        try {
            final ReadNotesModel model = notesList.get(position);
            // The quote is always wrapped in double quotes. For example, a quote of Hello is shown
            // as "Hello".
            holder.notesTxt.setText("\"" + model.getQuote() + "\"");
            // The annotation is hidden both for a real null and for the literal text "null" in any
            // letter case. Both arrive as missing values.
            if (model.getText() == null || model.getText().equalsIgnoreCase("null")) {
                holder.annotationTxt.setVisibility(View.GONE);
            } else {
                holder.annotationTxt.setVisibility(View.VISIBLE);
                holder.annotationTxt.setText(model.getText());
            }
            // The chapter line needs a non-null index and a name other than "Same Chapter",
            // compared ignoring case. For example, index 4 with name Algebra gives "4  (Algebra)",
            // with two spaces before the parenthesis.
            if (model.getChapterIndex() == null || model.getChapterName() == null || model.getChapterName().equalsIgnoreCase("Same Chapter")) {
                holder.chapterNameLayout.setVisibility(View.GONE);
            } else {
                holder.chapterNameLayout.setVisibility(View.VISIBLE);
                holder.chapterNameTxt.setText(model.getChapterIndex() + "  (" + model.getChapterName() + ")");
            }


        } catch (Exception e) {
            // A failed bind is printed and skipped. That row keeps the views from whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public NotesRecyclerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View rowItem = LayoutInflater.from(context).inflate(R.layout.notes_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(rowItem);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView notesTxt, annotationTxt, chapterNameTtl, chapterNameTxt;
        LinearLayout chapterNameLayout;

        public ViewHolder(final View itemView) {
            super(itemView);
            notesTxt = itemView.findViewById(R.id.notesTxt);
            annotationTxt = itemView.findViewById(R.id.annotationTxt);
            chapterNameTtl = itemView.findViewById(R.id.chapterTxt);
            chapterNameTxt = itemView.findViewById(R.id.chapterName);
            chapterNameLayout = itemView.findViewById(R.id.chapter_name_lyt);
        }
    }
}
