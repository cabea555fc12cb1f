/*
 * Lists shared notes from three parallel arrays of titles, dates and authors, all read at the same
 * position, and passes clicks to ShareNotesFragment. A card tap calls startNotesReader with the
 * row position. A menu tap calls startShareDeleteDialog with the menu icon's coordinates. The
 * author text and its separator appear only when the row has an author.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.ShareNotesFragment;

public class ChapterNotesAdapter extends RecyclerView.Adapter<ChapterNotesAdapter.ViewHolder> {

    /**
     * The date and author arrays are indexed with the same positions as this array, so they need
     * at least as many entries as this array, whose length sets the row count.
     */
    private final String[] notesTitleList;
    private final String[] notesDateTimeList;
    private final String[] notesAuthorList;
    private final Context mContext;
    /**
     * Receives the card and menu clicks, so row actions run in the fragment rather than in the
     * adapter.
     */
    private final ShareNotesFragment fragment;

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView mNotesTitle;
        private final TextView mNotesCreationDate;
        private final TextView mNotesAuthor;
        private final ImageView mNotesMenu;
        private final TextView mNotesRead;
        private final View viewSeperator;
        private final CardView mNotesCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mNotesTitle = itemView.findViewById(R.id.sharenotestitle);
            mNotesCreationDate =itemView.findViewById(R.id.sharenotesdatetime);
            mNotesAuthor = itemView.findViewById(R.id.sharenotesauthor);
            mNotesMenu = itemView.findViewById(R.id.sharemenuimage);
            mNotesRead = itemView.findViewById(R.id.sharenotesread);
            viewSeperator = itemView.findViewById(R.id.view2);
            mNotesCard = itemView.findViewById(R.id.sharenotescard);
        }
    }

    public ChapterNotesAdapter(Context context,
                               String[] notesTitles,
                               String[] notesDateTime,
                               String[] notesAuthor,
                               ShareNotesFragment fragment) {
        mContext = context;
        this.notesTitleList = notesTitles;
        this.notesDateTimeList = notesDateTime;
        this.notesAuthorList = notesAuthor;
        this.fragment=fragment;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.shareable_notes_list_item,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The menu icon is set to GONE at the start of every bind, before any other row content is
        // set.
        holder.mNotesMenu.setVisibility(View.GONE);
        if(notesTitleList!=null && notesTitleList.length>0){
            holder.mNotesTitle.setText(notesTitleList[position]);
            holder.mNotesCreationDate.setText(notesDateTimeList[position]);
            // A null, "null" or empty author hides both the author text and the separator;
            // otherwise the author is shown with a prefix, so "X" becomes "by X".
            if(notesAuthorList[position]!=null && !notesAuthorList[position].equalsIgnoreCase("null") && !notesAuthorList[position].isEmpty()) {
                holder.mNotesAuthor.setText("by " + notesAuthorList[position]);
                holder.viewSeperator.setVisibility(View.VISIBLE);
                holder.mNotesAuthor.setVisibility(View.VISIBLE);
            }else{
                holder.viewSeperator.setVisibility(View.GONE);
                holder.mNotesAuthor.setVisibility(View.GONE);
            }
        }
        holder.mNotesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured at bind time, which the fragment uses to choose the
                // note to open.
                fragment.startNotesReader(position);
            }
        });
        holder.mNotesMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getX and getY give the icon's position inside its parent in pixels, cut to int;
                // the fragment decides where to place the dialog.
                fragment.startShareDeleteDialog((int)holder.mNotesMenu.getX(),(int) holder.mNotesMenu.getY());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count comes only from the title array, so the other two arrays are read at
        // indexes up to this count minus one.
        return notesTitleList.length;
    }


}
