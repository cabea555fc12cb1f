/*
 * Shows a list of resource type keys, each as a label with a left icon. getTitle and getIcon map
 * the same nine keys, several of them to a shared label or icon. Any other key throws
 * IllegalArgumentException when its row binds, and a null key throws NullPointerException from the
 * switch.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.R;

import java.util.List;

public class AvailableItemsAdapter extends RecyclerView.Adapter<AvailableItemsAdapter.ViewHolder> {

    /**
     * Held and mutated in place by refreshItems, so the constructor's list must be modifiable.
     */
    private final List<String> availableItems;
    private final Context mContext;

    public AvailableItemsAdapter(Context mContext, List<String> availableItems) {
        this.mContext = mContext;
        this.availableItems = availableItems;
    }

    private Drawable getDrawable(int drawable_id) {
        return ContextCompat.getDrawable(mContext, drawable_id);
    }

    private Drawable getIcon(String item) {
        switch (item) {
            // WebLink, Notes and ShareNotes share the book icon; Practice, QA, FlashCards and
            // Revision share the quiz icon.
            case "WebLink":return getDrawable(R.drawable.ic_book);
            case "Notes":return getDrawable(R.drawable.ic_book);
            case "ShareNotes":return getDrawable(R.drawable.ic_book);
            case "Practice":return getDrawable(R.drawable.ic_quiz_icon);
            case "VideoLink":return getDrawable(R.drawable.ic_video_icon);
            case "QA":return getDrawable(R.drawable.ic_quiz_icon);
            case "allowToAddResources":return getDrawable(R.drawable.ic_add_icon);
            case "FlashCards":return getDrawable(R.drawable.ic_quiz_icon);
            case "Revision":return getDrawable(R.drawable.ic_quiz_icon);
            default:throw new IllegalArgumentException("Icon is not defined for "+item);
        }
    }

    private String getTitle(String item)
    {
        switch(item) {
            case "WebLink":return "Solution";
            // Fall-through groups pairs: Notes and ShareNotes both read "Read", and QA and
            // Practice both read "Quiz".
            case "Notes":
            case "ShareNotes":return "Read";
            case "QA":
            case "Practice":return "Quiz";
            case "VideoLink":return "Video";
            case "allowToAddResources":return "Add";
            case "FlashCards":return "Flashcards";
            case "Revision":return "Revision";
            default:throw new IllegalArgumentException("Name is not defined for " + item);
        }
    }

    @Override
    public int getItemCount() {
        return availableItems.size();
    }

    public void refreshItems(List<String> availableItems) {
        // Pass a different list from the one held: clearing first would empty a shared instance,
        // and addAll would then add nothing. The list given to the constructor is changed too.
        this.availableItems.clear();
        this.availableItems.addAll(availableItems);
        // Full redraw, since items may change, move or change in number.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String str_item = availableItems.get(position);
        holder.txtItemName.setText(getTitle(str_item));
        // The icon goes at the start; null leaves the other sides empty.
        holder.txtItemName.setCompoundDrawablesWithIntrinsicBounds(getIcon(str_item), null, null, null);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.available_item_cell, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtItemName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtItemName = itemView.findViewById(R.id.txt_available_item);
        }
    }
}
