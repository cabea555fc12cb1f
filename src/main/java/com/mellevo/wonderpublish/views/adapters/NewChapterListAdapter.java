/*
 * Shows chapters as numbered rows that can expand into a two-column grid of the chapter's item
 * strings, taken from chaptersMap by chapter name. The host toggles rows with setExpandState,
 * refreshes a row's grid with refreshChapterContents and marks one row busy with
 * showLoaderAtChapNo. Each of these calls notifyItemChanged, and onBindViewHolder then reads the
 * shared expandedMap, refreshContents, forceShowLoader and loaderPosition state. Taps on a row
 * header and on grid items go to the ListClickListener, and a grid tap carries the row's current
 * position plus the item position. Locked chapters are greyed out, show a lock icon and are never
 * expanded.
 */
package com.mellevo.wonderpublish.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ChapterItem;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.views.fragment.CategoriesMainFragment.RecyclerItemClickListener;
import com.mellevo.wonderpublish.views.activity.NewChaptersListActivity;
import com.mellevo.wonderpublish.webinterface.ListClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewChapterListAdapter extends RecyclerView.Adapter<NewChapterListAdapter.ChapterHolder> {

    /**
     * Maps row position to expanded state, and a missing key means collapsed. Because it is keyed
     * by position, the state stays with the position rather than the chapter if the list order
     * changes.
     */
    private final HashMap<Integer, Boolean> expandedMap;
    /**
     * Text colors for accessible and locked chapters, resolved once in the constructor.
     */
    private final int activeColor;
    private final int inactiveColor;
    private final Drawable lockIcon;
    private Context context;
    private NewChaptersListActivity activity;
    private List<ChapterItem> chapterModels;
    /**
     * Maps a chapter name to the item strings shown in its grid. A chapter with no entry or an
     * empty list gets no grid.
     */
    private HashMap<String, List<String>> chaptersMap;
    /**
     * Entries whose "chapterId" field marks a chapter for the notification flag. It may be null.
     */
    private JSONArray updatedChapterId;
    /**
     * Must be set through setOnClickListener before a header is tapped, since header taps call it
     * without a null check.
     */
    private ListClickListener clickListener;
    /**
     * A one-shot flag, cleared when an expanded row with an existing inner adapter rebinds. That
     * rebind refreshes the row's items whether it is set or not.
     */
    private boolean refreshContents = false;
    /**
     * Applies only to the row at loaderPosition.
     */
    private boolean forceShowLoader = false;
    private int loaderPosition = -1;

    private NewChapterListAdapter() {
        context = null;
        chapterModels = null;
        chaptersMap = null;
        expandedMap = null;
        activeColor = 0;
        inactiveColor = 0;
        lockIcon = null;
    }

    /**
     * A missing entry counts as collapsed, so rows that were never toggled start closed.
     */
    private boolean isExpanded(int pos) {
        return expandedMap.get(pos) != null && expandedMap.get(pos);
    }

    @Override
    public int getItemCount() {
        return chapterModels.size();
    }

    /**
     * Rebinds the row. If the row is expanded and already has an inner adapter, its grid is
     * refilled from chaptersMap's current list.
     */
    public void refreshChapterContents(int pos) {
        refreshContents = true;
        notifyItemChanged(pos);
    }

    /**
     * Toggles the row: the first call expands it and later calls flip it. The false payload still
     * leads to a full bind, since this adapter does not override the payload form of
     * onBindViewHolder.
     */
    public void setExpandState(int pos) {
        if (expandedMap.get(pos) == null) {
            expandedMap.put(pos, true);
        } else {
            expandedMap.put(pos, !expandedMap.get(pos));
        }
        notifyItemChanged(pos, false);
    }

    public void setOnClickListener(ListClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Stores a single loader position and rebinds only that row. A row that showed the loader
     * earlier keeps it until it is next bound.
     */
    public void showLoaderAtChapNo(int position, boolean forceShowLoader) {
        this.forceShowLoader = forceShowLoader;
        this.loaderPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(ChapterHolder holder, int i) {
        // Chapter numbers are 1-based positions, so row 0 shows 1.
        holder.chapterCounter.setText(String.valueOf(i + 1));
        holder.chapterTitle.setText(chapterModels.get(i).getName());

        // Header taps report the position the row had when it was bound.
        holder.groupLayout.setOnClickListener((view) -> {
            clickListener.onGroupClick(view, i);
        });
        List<String> l = chaptersMap.get(chapterModels.get(i).getName());
        if (chapterModels.get(i).isAccessible()) {
            holder.chapterCounter.setTextColor(activeColor);
            holder.chapterTitle.setTextColor(activeColor);
            holder.dropDownBtn.setImageDrawable(holder.arrowIcon);

            if (isExpanded(i)) {
                // Expanded rows turn the arrow 180 degrees. A new two-column vertical grid manager
                // is set on every bind.
                holder.dropDownBtn.setRotation(180);
                if (l != null && !l.isEmpty()) {
                    holder.chapterItemsRecycler.setVisibility(View.VISIBLE);
                    holder.chapterItemsRecycler.setHasFixedSize(true);
                    holder.chapterItemsRecycler.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false));
                    // The inner adapter and touch listener are attached only once per holder. The
                    // listener reads the holder's current position. The adapter gets its own copy
                    // of the list, since refreshItems clears the adapter's list before refilling it.
                    if (holder.chapterItemsRecycler.getAdapter() == null) {
                        AvailableItemsAdapter adapter = new AvailableItemsAdapter(context, new ArrayList<>(l));
                        holder.chapterItemsRecycler.setAdapter(adapter);
                        holder.chapterItemsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, (view, pos) -> {
                            if (clickListener != null) {
                                clickListener.onItemClick(view, holder.getAdapterPosition(), pos);
                            }
                        }));
                    }
                    else {
                        ((AvailableItemsAdapter)holder.chapterItemsRecycler.getAdapter()).refreshItems(l);
                        refreshContents = false;
                    }
                }
            } else {
                holder.dropDownBtn.setRotation(0);
                holder.chapterItemsRecycler.setVisibility(View.GONE);
            }
        } else {
            holder.chapterItemsRecycler.setVisibility(View.GONE);
            holder.dropDownBtn.setRotation(0);
            // The lock icon is swapped back to the arrow when a recycled holder later binds an
            // unlocked chapter.
            holder.dropDownBtn.setImageDrawable(lockIcon);
            holder.chapterCounter.setTextColor(inactiveColor);
            holder.chapterTitle.setTextColor(inactiveColor);
        }
        // The flag is shown when any entry's "chapterId" matches this chapter and hidden
        // otherwise.
        if (updatedChapterId != null && updatedChapterId.length() > 0) {
            holder.notificationIcon.setVisibility(View.GONE);
            // An entry that fails to parse or lacks "chapterId" throws JSONException, which is
            // logged. The loop goes on to check the later entries.
            for (int pos = 0; pos < updatedChapterId.length(); pos++) {
                try {
                    if (chapterModels.get(i).getId().equals(updatedChapterId.getJSONObject(pos).getString("chapterId"))) {
                        holder.notificationIcon.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    Log.e("ChapterListAdapter", "problem while getting chapter notification object", ex);
                }
            }

        } else {
            holder.notificationIcon.setVisibility(View.GONE);
        }

        // The loader shows only when forced and only on loaderPosition. Every other bind hides it,
        // so a recycled holder drops a loader left from an earlier row.
        if(forceShowLoader && i == loaderPosition) {
            holder.showContentLoader();
        } else {
            holder.hideContentLoader();
        }
    }


    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.expandable_list_item_groupview, viewGroup, false);
        return new ChapterHolder(view);
    }

    /**
     * Resolves the lock icon and both colors once. The activity field is set only when the context
     * is that activity, and updatedChapterId and chaptersMap are held as given.
     */
    public NewChapterListAdapter(Context context, List<ChapterItem> chapterModels, JSONArray updatedChapterId, HashMap<String, List<String>> chaptersMap) {
        this.context = context;
        if (context instanceof NewChaptersListActivity) {
            this.activity = (NewChaptersListActivity) context;
        }
        this.chapterModels = chapterModels;
        this.chaptersMap = chaptersMap;
        this.updatedChapterId = updatedChapterId;
        this.lockIcon = ContextCompat.getDrawable(context, R.drawable.ic_lock_grey);

        this.activeColor = ContextCompat.getColor(context, R.color.colorActionBarText);
        // Color.parseColor reads an eight-digit string as alpha followed by red, green and blue.
        this.inactiveColor = Color.parseColor("#74444444");
        this.expandedMap = new HashMap<>();
    }

    /**
     * Holds one chapter row's views. arrowIcon keeps the drawable the layout was inflated with,
     * read at construction before bind can replace it with the lock icon.
     */
    public static class ChapterHolder extends RecyclerView.ViewHolder {
        private final TextView chapterTitle;
        private final TextView chapterCounter;
        private final ImageView dropDownBtn;
        private final Drawable arrowIcon;
        private final RecyclerView chapterItemsRecycler;
        private final LinearLayout groupLayout;
        private final RelativeLayout chapterItemLoader;
        public ImageView notificationIcon;

        public ChapterHolder(View itemView) {
            super(itemView);

            chapterTitle = itemView.findViewById(R.id.chapterTitle);
            chapterCounter = itemView.findViewById(R.id.chapterNo);
            dropDownBtn = itemView.findViewById(R.id.arrowDropDrown);
            arrowIcon = dropDownBtn.getDrawable();
            chapterItemsRecycler = itemView.findViewById(R.id.chapterItemsRecycler);
            groupLayout = itemView.findViewById(R.id.groupLayout);
            notificationIcon = itemView.findViewById(R.id.notification_flag);
            chapterItemLoader = itemView.findViewById(R.id.userResourceUpdateView);
        }

        /**
         * Bind calls one of these two methods every time, so the loader's visibility is always set
         * explicitly.
         */
        void hideContentLoader(){
            chapterItemLoader.setVisibility(View.GONE);
        }

        void showContentLoader() {
            chapterItemLoader.setVisibility(View.VISIBLE);
        }
    }

}
